/*
 * Lists memberships that match a vehicle type in a RecyclerView and opens a purchase screen for
 * the one the user picks. onCreateView creates the adapter, filters the constructor's memberships
 * and gives the result to the adapter. onResume calls selectItem(-1) on the adapter each time the
 * fragment resumes. When a selection comes in, the adapter's selected item is recorded as an
 * analytics event and its details are passed to BuyMembershipFragment.
 */
package com.beldevia.whitelabel.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.adapters.MembershipVersionsAdapter
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.listeners.OnSelectListener
import com.beldevia.whitelabel.models.Membership
import com.beldevia.whitelabel.views.DividerItemDecoration

/**
 * memberships may be null, and typeOfVehicle chooses which of them are listed. Both have defaults,
 * so the system can create the fragment again; it then lists nothing until it is replaced.
 */
class PlansFragment(
        private val memberships: Collection<Membership>? = null,
        private val typeOfVehicle: Int = 0
) : AppFragment(), OnSelectListener {
    /**
     * Set in onCreateView, and onResume and onSelect dereference it with !!, so they rely on the
     * view having been created.
     */
    private var adapter: MembershipVersionsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_plans, container, false)
        ButterKnife.bind(this, view)

        adapter = MembershipVersionsAdapter(context, this)

        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        recyclerView = view.findViewById(R.id.memberships_recycler_view)
        recyclerView.addItemDecoration(DividerItemDecoration(1))
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // A membership whose vehicleTypes contains 5 is kept for any typeOfVehicle. Otherwise
        // typeOfVehicle 5 keeps type 5 and typeOfVehicle 10 keeps type 10. With the default 0,
        // only memberships that list 5 remain, and a null vehicleTypes counts as not containing 5.
        val matchingMemberships: MutableList<Membership> = mutableListOf()

        if (memberships != null) {
            for (membership: Membership in memberships) {
                if (typeOfVehicle == 5 || membership.vehicleTypes?.contains(5) == true) {
                    if (membership.type == 5 || membership.vehicleTypes?.contains(5) == true) {
                        matchingMemberships.add(membership)
                    }
                } else if (typeOfVehicle == 10) {
                    if (membership.type == 10) matchingMemberships.add(membership)
                }
            }
        }


        // The list is set even when it is empty, for example when memberships is null.
        adapter!!.setMemberships(matchingMemberships)

        return view
    }

    override fun onResume() {
        super.onResume()
        adapter!!.selectItem(-1)
    }

    /**
     * position is ignored, and nothing happens unless the adapter reports a selected item.
     */
    override fun onSelect(position: Int) {
        if (adapter!!.selectedItem != null) {
            val map = HashMap<String, Any?>();
            map["title"] = adapter!!.selectedItem.name;
            map["price"] = adapter!!.selectedItem.price;
            // A membership without a fleet puts a null fleet name in both the event and the
            // bundle.
            map["fleet"] = adapter!!.selectedItem.fleet?.name;
            map["id"] = adapter!!.selectedItem.id;
            map["type"] = adapter!!.selectedItem.type;

            getApp().analyticsService.onTrack("Ride pass selection", map);


            // MEMBERSHIP_TYPE carries this fragment's typeOfVehicle, while the analytics "type"
            // above is the membership's own type.
            navigate(BuyMembershipFragment::class.java, BundleBuilder()
                    .putString("MEMBERSHIP_ID", adapter!!.selectedItem.id)
                    .putInt("MEMBERSHIP_TYPE", typeOfVehicle)
                    .putString("MEMBERSHIP_TITLE", adapter!!.selectedItem.name)
                    .putDouble("MEMBERSHIP_PRICE", adapter!!.selectedItem.price)
                    .putString("MEMBERSHIP_FLEET", adapter!!.selectedItem.fleet?.name)
                    .toBundle())
        }
    }


}
