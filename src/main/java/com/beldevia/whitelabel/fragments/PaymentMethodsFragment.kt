/*
 * Lists the user's saved payment methods from UserViewModel's wallet, with a separate Google Pay
 * row. Each wallet update replaces paymentMethods, and each current-method update sets every
 * entry's isDefault flag. Both end in show(), which also closes any loading dialog. Choosing a
 * card clears the Google Pay flag in userManager and asks the view model to make that card the
 * default. Choosing Google Pay only sets that flag locally.
 */
package com.beldevia.whitelabel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.adapters.PaymentMethodsListAdapter
import com.beldevia.whitelabel.models.PaymentMethod
import com.beldevia.whitelabel.util.GooglePayUtils
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.UserViewModel

/**
 * The saved cards, and Google Pay when the device can pay with it. Tapping one makes it the way
 * payments are made (a card becomes the default on the server); a card's menu can also remove it.
 */
class PaymentMethodsFragment : AppFragment(), PaymentMethodsListAdapter.Listener {
    private lateinit var viewModel: UserViewModel
    private lateinit var adapter: PaymentMethodsListAdapter
    private lateinit var googlePay: View
    private lateinit var empty: View
    /**
     * The last list from the wallet; it is empty before the first wallet arrives and when the
     * wallet or its list is null.
     */
    private var paymentMethods: List<PaymentMethod> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = R.string.payment_methods
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_payment_methods, container, false)
        adapter = PaymentMethodsListAdapter(context)
        adapter.setListener(this)
        recyclerView = view.findViewById(R.id.payment_methods_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        empty = view.findViewById(R.id.no_payment_methods)
        googlePay = view.findViewById(R.id.google_pay_layout)
        // Sets the local flag only; show() then shows the check mark on the Google Pay row.
        googlePay.setOnClickListener {
            app.userManager.setGooglePayDefault(true)
            show()
        }
        // The row's visibility changes only when the readiness check succeeds. The isAlive check
        // covers an answer that arrives after the view is gone. A null result from isReadyToPay
        // skips the check entirely.
        GooglePayUtils(requireContext()).isReadyToPay()?.addOnSuccessListener { ready ->
            if (isAlive) googlePay.visibility = if (ready) View.VISIBLE else View.GONE
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.wallet.observe(viewLifecycleOwner) {
            paymentMethods = it?.paymentMethods.orEmpty()
            show()
        }
        // Marks only the entry whose id matches the current method, and a null current clears
        // every flag. It works on the list held at that moment, so a later wallet update replaces
        // these flags.
        viewModel.currentPaymentMethod.observe(viewLifecycleOwner) { current ->
            paymentMethods.forEach { it.isDefault = it.id == current?.id }
            show()
        }
        viewModel.errorMessages.observe(viewLifecycleOwner) {
            dismissLoadingDialog()
            Util.showError(appActivity, it ?: "Error")
        }
        viewModel.getUserWallet(context)
    }

    /**
     * The shared refresh: closes the loading dialog opened by onSelect or a removal, gives the
     * list to the adapter, and sets the empty message and the Google Pay check mark.
     */
    private fun show() {
        dismissLoadingDialog()
        adapter.setData(paymentMethods)
        empty.visibility = if (paymentMethods.isEmpty()) View.VISIBLE else View.GONE
        googlePay.findViewById<View>(R.id.google_pay_default).visibility =
            if (app.userManager.isGooglePayDefault) View.VISIBLE else View.GONE
    }

    override fun onSelect(paymentMethod: PaymentMethod) {
        // Clears Google Pay first so that only the chosen card counts as the default. The dialog
        // is closed only by show() or by the error observer.
        app.userManager.setGooglePayDefault(false)
        showLoadingDialog()
        viewModel.setDefaultPaymentMethod(paymentMethod)
    }

    /**
     * A plain tap does the same as the menu's make-default item.
     */
    override fun onClick(paymentMethod: PaymentMethod) = onSelect(paymentMethod)

    override fun onMoreClick(v: View, paymentMethod: PaymentMethod) {
        PopupMenu(requireContext(), v).apply {
            menu.add(R.string.make_default).setOnMenuItemClickListener { onSelect(paymentMethod); true }
            // Removal goes straight to the view model with no confirmation; the loading dialog is
            // closed through show() or the error observer.
            menu.add(R.string.remove).setOnMenuItemClickListener {
                showLoadingDialog()
                viewModel.deletePaymentMethod(paymentMethod, context)
                true
            }
        }.show()
    }
}
