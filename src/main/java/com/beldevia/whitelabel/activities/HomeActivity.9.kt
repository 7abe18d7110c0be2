package com.beldevia.whitelabel.activities

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.google.android.gms.common.api.GoogleApiClient
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.fragments.LockBikeFragment
import com.beldevia.whitelabel.fragments.PhoneRegistrationFragment
import com.beldevia.whitelabel.fragments.ReportAProblemFragment
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.launchers.ProfileLauncher
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.util.Util
import com.beldevia.whitelabel.viewModels.HomeActivityViewModel
import com.beldevia.whitelabel.views.AvatarDraweeView
import com.beldevia.whitelabel.views.TextView_
import dagger.hilt.android.AndroidEntryPoint
import java.util.UUID

@AndroidEntryPoint
class HomeActivity :
    BaseActivity(),
    UserManager.Listener,
    ReserveListener,
    IVehicleDialogActionsListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    RouteListener,
    View.OnClickListener {

    private lateinit var profileAvatar: AvatarDraweeView
    private lateinit var profileAvatarLayout: RelativeLayout
    /**
     * Assigned only in the status-1 branch of updateView; reading it earlier throws.
     */
    private lateinit var ride: Ride
    private var status = 0
    lateinit var list: Array<String>

    lateinit var viewModel: HomeActivityViewModel

    /**
     * Sets the user data to be displayed on the screen
     */
    private fun setUserData() {
        val userNameView: TextView_ = binding.headerLayout.root.findViewById(
            R.id.user_name
        )
        val distanceCountView: TextView_ = binding.headerLayout.root.findViewById(
            R.id.distance_count
        )
        val ridesCountView: TextView_ = binding.headerLayout.root.findViewById(
            R.id.rides_count
        )
        val pointsView: TextView_ = binding.headerLayout.root.findViewById(
            R.id.points
        )
        profileAvatar = binding.headerLayout.root.findViewById(
            R.id.profile_avatar
        )
        profileAvatarLayout = binding.headerLayout.root.findViewById(
            R.id.profile_avatar_layout
        )
        val noAvatarView: ImageView = binding.headerLayout.root.findViewById(
            R.id.profile_no_avatar
        )
        // The avatar, the no-avatar image and the name share this rule: signed-in users open their
        // profile, others go to phone registration.
        noAvatarView.setOnClickListener {
            if (app.userManager.isAuthenticated) {
                navigate(
                    ProfileLauncher.create().forUser(
                        app.userManager.profile, this
                    ).fromView(profileAvatar)
                )
            } else {
                navigate(PhoneRegistrationFragment::class.java)
            }
        }
        profileAvatar.setOnClickListener {
            if (app.userManager.isAuthenticated) {
                navigate(
                    ProfileLauncher.create().forUser(
                        app.userManager.profile, this
                    ).fromView(profileAvatar)
                )
            } else {
                navigate(PhoneRegistrationFragment::class.java)
            }
        }
        userNameView.setOnClickListener {
            if (app.userManager.isAuthenticated) {
                navigate(
                    ProfileLauncher.create().forUser(
                        app.userManager.profile,
                        this
                    ).fromView(profileAvatar)
                )
            } else {
                navigate(PhoneRegistrationFragment::class.java)
            }
        }
        if (app.userManager.isAuthenticated) {
            // The bare greeting covers a missing profile, a null first name and an empty one.
            if (app.userManager.profile == null || app.userManager.profile.firstName == null) {
                userNameView.text = getString(R.string.hi)
            } else {
                if (app.userManager.profile.firstName.isNotEmpty()) {
                    userNameView.text = (
                        getString(R.string.hi) + ", " +
                            app.userManager.profile.firstName
                        )
                } else {
                    userNameView.text = getString(R.string.hi)
                }
            }
            if (app.userManager.profile != null) {
                if (app.userManager.profile.totalDistance != null) {
                    distanceCountView.text =
                        Util.formater.format(Util.getMeasuredDistanceKMToMile(app.userManager.profile.totalDistance.toFloat() / 1000)) + "(" + App.instance.settings.uom + ")"
                }
                if (app.userManager.profile.totalRides != null) {
                    ridesCountView
                        .text = app.userManager.profile.totalRides.toString()
                }
                if (app.userManager.profile.totalCalories != null) {
                    pointsView
                        .text = app.userManager.profile.totalCalories.toString()
                }

                // Avatar image
                if (app.userManager.profile.isHasAvatar) {
                    profileAvatar.setImageURI(app.userManager.profile.getAvatarUrl(this))
                    profileAvatarLayout.visibility = View.VISIBLE
                    noAvatarView.visibility = View.GONE
                }
                // This runs after the avatar check, so its result decides visibility: the layout
                // is hidden only when both names are empty and there is no avatar.
                if (app.userManager.profile.firstName.isNullOrEmpty() &&
                    app.userManager.profile.lastName.isNullOrEmpty() &&
                    !app.userManager.profile.isHasAvatar
                ) {
                    profileAvatarLayout.visibility = View.GONE
                    noAvatarView.visibility = View.VISIBLE
                } else {
                    profileAvatarLayout.visibility = View.VISIBLE
                    noAvatarView.visibility = View.GONE
                }
                profileAvatar.setUser(app.userManager.profile)
                userNameView.visibility = View.VISIBLE
            }
            if (app.userManager.profile != null &&
                app.userManager.profile.lastRide != null
            ) {
                // Only statuses 5 and 20 copy lastRide into userManager.ride and set status to 1;
                // updateView checks the same pair again, so both lists must change together.
                if (app.userManager.profile.lastRide.status != null && app.userManager.profile.lastRide.status == 5 || app.userManager.profile.lastRide.status != null &&
                    app.userManager.profile.lastRide.status == 20
                ) {
                    val ride = app.userManager.profile.lastRide
                    // removeDistance runs before distance is read, so the ride gets whatever
                    // distance is left after that call.
                    app.userManager.removeDistance()
                    ride.distance = app.userManager.distance
                    app.userManager.ride = ride
                    status = 1
                }
            }
        } else {
            userNameView.text = getString(R.string.hi)
            profileAvatarLayout.visibility = View.GONE
            noAvatarView.visibility = View.VISIBLE
        }

        // Analytics
        app.analyticsService.setUserId(app.userManager.profile?.id ?: UUID.randomUUID().toString())
        app.analyticsService.setUserData(
            mapOf(
                "id" to (app.userManager.profile?.id ?: UUID.randomUUID().toString()),
                "phoneNumber" to (
                    app.userManager.profile?.phoneNumber
                        ?: UUID
                            .randomUUID()
                            .toString()
                    ),
                "email" to (app.userManager.profile?.email ?: UUID.randomUUID().toString())
            )
        )
    }

    /**
     * Updates the view state
     */
    private fun updateView() {
        // Status 0 resets the screen, 1 restores an active ride, 2 asks for a review and 4
        // refreshes the reservation; any other value does nothing.
        when (status) {
            0 -> viewModel.setInitialState()
            1 -> {
                ride = app.userManager.ride
                if (!Util.isLocationServicesAvailable(this)) {
                    Util.showError(
                        this,
                        resources.getString(R.string.your_location_is_disabled)
                    )
                }
                // lastGroupRide is read from profile without a null check on profile, so status 1
                // assumes a profile is present.
                if (app.userManager.profile.lastGroupRide != null) {
                    val lastGroupRide = app.userManager.profile.lastGroupRide
                    // Set when any group ride has status 5 or 20; the group state is shown only
                    // then.
                    var li = false
                    for (ride: Ride in lastGroupRide) {
                        if (ride.status != null && ride.status == 5 || ride.status != null && ride.status == 20) {
                            li = true
                            break
                        }
                    }
                    if (li) {
                        viewModel.setRideItems(app.userManager.profile.lastGroupRide.asList())

                        // setRideItems must run before groupRidesList is read; the cast throws if
                        // that value is still null.
                        viewModel.viewState.value = HomeActivityViewModel.State.GroupRideState(viewModel.groupRidesList.value as List<Ride>)
                    }
                }
                // When a group ride and lastRide both match, this single-ride state replaces the
                // group state set above.
                if (app.userManager.profile.lastRide != null && (
                        app.userManager.profile.lastRide.status != null && app.userManager.profile.lastRide.status == 5 || app.userManager.profile.lastRide.status != null &&
                            app.userManager.profile.lastRide.status == 20
                        )
                ) {
                    viewModel.singleRide.value = app.userManager.ride
                    // The cast throws if singleRide is null, which happens when userManager.ride
                    // was never set.
                    viewModel.viewState.value = HomeActivityViewModel.State.SingleRideState(viewModel.singleRide.value as Ride)
                }
                removeRoute()
            }
            2 -> {
                if (app.userManager.profile.lastRide != null) {
                    app.userManager.removeDistance()
                    viewModel.reportViewModel.feedbackImprovements()
                    viewModel.showLeaveAReviewView()
                    binding.headerLayout.distanceUomTv.text = getString(R.string.distance_nav)
                } else {
                    Util.showError(this, "last ride error")
                }
            }

            4 -> {
                // A reservation is only refreshed while one is already held; a null value stays
                // null here.
                if (viewModel.reservedVehicle.value != null) {
                    viewModel.reservedVehicle.value = app.userManager.profile.reserved
                }
            }
        }
    }

    /**
     * click to end ride
     */
    fun onClickEndRide(ride: Ride, groupId: String = "", endType: EndType) {
        // Without group rides a lastRide is required before the lock screen opens; with group
        // rides that check is skipped. Both paths use request code 10257.
        if (app.userManager.profile.lastGroupRide == null || app.userManager.profile.lastGroupRide.size == 0) {
            if (app.userManager.profile.lastRide != null) {
                navigateForResult(
                    LockBikeFragment::class.java,
                    createBikeArgs(ride, groupId, endType),
                    null,
                    10257
                )
            } else {
                Toast.makeText(this, "Ride not found", Toast.LENGTH_SHORT).show()
            }
        } else {
            navigateForResult(
                LockBikeFragment::class.java,
                createBikeArgs(ride, groupId, endType),
                null,
                10257
            )
        }
    }

    private fun onClickRingFromRide(singleRideView: Ride) {
        // Ringing is skipped silently when the ride has no vehicle.
        if (singleRideView.vehicle != null) {
            ring(singleRideView.vehicle)
        }
    }

    fun unlock(ride: Ride?) {
        // A null ride shows a toast instead of unlocking.
        if (ride != null) {
            viewModel.rideViewModel.unlock(ride.id)
        } else {
            Toast.makeText(this, "Ride not found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Navigates to report problem screen
     */
    private fun onClickReportProblem() {
        // Reporting a problem requires sign-in first.
        if (!app.userManager.isAuthenticated) {
            navigate(PhoneRegistrationFragment::class.java)
        } else {
            navigate(ReportAProblemFragment::class.java)
        }
    }
}
