/*
 * Holds the wallet screen's state next to an injected user view model and membership list adapter.
 * Balance, membership list and loading flag are Compose states, while the coupon is a data-binding
 * field. The class is also a lifecycle observer, but its event handler has an empty body.
 */
package com.beldevia.whitelabel.viewModels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.databinding.ObservableField
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.beldevia.whitelabel.adapters.MembershipListAdapter
import com.beldevia.whitelabel.models.UserMembership
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class WalletFragmentViewModel @Inject constructor(
    val userViewModel: UserViewModel,
    val membershipListAdapter: MembershipListAdapter
):ViewModel(),LifecycleEventObserver {

    // balance
    val balance: MutableState<String> = mutableStateOf("")
    // membership list
    val membershipList: MutableState<List<UserMembership>> = mutableStateOf(emptyList())

    /**
     * Nullable, yet it starts as an empty string, so null and "" stay distinct values.
     */
    val coupon = ObservableField<String?>("")

    /**
     * Starts as true, so the screen shows a loading state until something assigns false.
     */
    val isLoading = mutableStateOf(true)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }

}
