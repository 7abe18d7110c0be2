/*
 * Loads ride passes from UserViewModel page by page and shows them in a PlansFragment for the
 * selected vehicle tab. The plans observer asks for another page until hasReachedEnd. After that
 * it turns the plans into memberships once and stores them. Both that first arrival and every tab
 * change go through showPlans, which swaps a new PlansFragment into plans_container.
 */
package com.beldevia.whitelabel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.models.Membership
import com.beldevia.whitelabel.models.Plan
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.UserViewModel
import com.google.android.material.tabs.TabLayout

/**
 * The ride passes on offer, read page by page from the server, one tab per vehicle type
 * (scooters 5, bicycles 10), each listed by a PlansFragment.
 */
class MembershipFragment : AppFragment() {
    /**
     * Indexed by tab position, so its order must match the order the tabs are added in
     * onCreateView: position 0 (the scooter tab) picks 5 and position 1 picks 10.
     */
    private val types = intArrayOf(5, 10)
    private lateinit var viewModel: UserViewModel
    private lateinit var tabs: TabLayout
    /**
     * Null until the last page has arrived, and showPlans does nothing while it is null.
     */
    private var memberships: List<Membership>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        name = R.string.ride_passes
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_membership, container, false)
        tabs = view.findViewById(R.id.tabs)
        tabs.addTab(tabs.newTab().setText(R.string.scooter))
        tabs.addTab(tabs.newTab().setText(R.string.bicycle))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showPlans()
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every page asks for the next one; the list is shown once the last page came.
        viewModel.plans.observe(viewLifecycleOwner) { plans ->
            if (!viewModel.hasReachedEnd) viewModel.loadMoreMemberships()
            else {
                memberships = plans.map { it.toMembership() }
                showPlans()
            }
        }
        viewModel.errorMessages.observe(viewLifecycleOwner) { Util.showError(appActivity, it ?: "Error") }
        // Starts the first load; the plans observer then asks for every later page.
        viewModel.reloadMembership(false)
    }

    private fun showPlans() {
        // A tab picked before loading finishes shows nothing; the list appears when the plans
        // observer calls this after the last page.
        val list = memberships ?: return
        // Uses replace, not add, so switching tabs leaves only one PlansFragment in the container.
        childFragmentManager.beginTransaction()
            .replace(R.id.plans_container, PlansFragment(list, types[tabs.selectedTabPosition]))
            .commit()
    }

    private fun Plan.toMembership() = Membership(
        id = id ?: "", name = name ?: "", price = price.toDouble(), currency = currency,
        fleet = fleet, type = type ?: 0, vehicleTypes = vehicleTypes
    )
}
