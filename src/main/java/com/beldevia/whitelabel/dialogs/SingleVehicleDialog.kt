/*
 * Shows a detail card for one vehicle, filling it from that vehicle and from the signed-in user's
 * profile, rates, fleets and plan list, and passing each button tap to one of two optional
 * listener interfaces. onCreate takes the system clipboard. onCreateView then inflates the
 * binding, styles the window, caches the user manager, fills the views through updateSingleView,
 * tints the battery bar, wires the buttons and builds the Compose plan list. Every helper reads
 * the shared binding, so they only work after it has been inflated. Most actions dismiss the
 * dialog after calling the listener; the route button does not.
 */
package com.beldevia.whitelabel.dialogs

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.graphics.Color
import androidx.core.content.res.ResourcesCompat
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.compose.PlanListView
import com.beldevia.whitelabel.compose.mainBackground
import com.beldevia.whitelabel.core.UserManager
import com.beldevia.whitelabel.databinding.SingleBikeDetailsBinding
import com.beldevia.whitelabel.fragments.BuyMembershipFragment
import com.beldevia.whitelabel.helpers.BundleBuilder
import com.beldevia.whitelabel.interfaces.IVehicleDialogActionsListener
import com.beldevia.whitelabel.interfaces.RouteListener
import com.beldevia.whitelabel.models.Vehicle
import com.beldevia.whitelabel.util.StringUtils
import com.beldevia.whitelabel.util.Util

/**
 * mStatus equal to 1 keeps the reserve button disabled. Either listener may be null, in which case
 * the matching buttons show a "did not set listener" toast instead of acting.
 */
class SingleVehicleDialog(
    private val mContext: Context,
    private val mVehicle: Vehicle,
    private val mStatus: Int,
    private val mListener: IVehicleDialogActionsListener?,
    private val mRouteListener: RouteListener?
) : AppDialog() {
    /**
     * Set in onCreate and dereferenced with !! by the long-press handler, so that handler relies
     * on onCreate having run first.
     */
    private var myClipboard: ClipboardManager? = null
    /**
     * Written only by the vehicle-name long-press handler, just before it goes to the clipboard.
     */
    lateinit var myClip: ClipData
    /**
     * Assigned in onCreateView before updateSingleView runs, because updateSingleView dereferences
     * it with !!.
     */
    private var userManager: UserManager? = null

    /**
     * Assigned at the start of onCreateView; every other method reads it and must run after that
     * point.
     */
    lateinit var binding: SingleBikeDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The clipboard service comes from the App instance, not from the dialog's own context.
        myClipboard = getApp().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Passing false keeps the inflated root detached, and onCreateView returns it as the
        // dialog's view.
        binding = SingleBikeDetailsBinding.inflate(inflater, container, false)

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Anchors the dialog to the top of the screen, centred horizontally.
        dialog!!.window!!.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        // Must come before updateSingleView, which reads the profile through this field.
        userManager = App.getInstance().userManager

        updateSingleView(mVehicle)

        // The bar's progress drawable must be a LayerDrawable and its background layer a
        // GradientDrawable, or these casts throw. The progress layer is tinted with the primary
        // colour; the background becomes white with a 3 px primary-colour stroke.
        val batteryLayers = binding.batteryLevel.progressDrawable as LayerDrawable
        val progress = batteryLayers.findDrawableByLayerId(android.R.id.progress)
        progress.setColorFilter(Util.getPrimaryColor(), PorterDuff.Mode.SRC_IN)

        val bg = batteryLayers.findDrawableByLayerId(android.R.id.background) as GradientDrawable
        bg.setColor(android.graphics.Color.WHITE)
        bg.setStroke(3, Util.getPrimaryColor())

        setClickListeners()
        setPlansView()

        binding.scanBtn.setIcon(ResourcesCompat.getDrawable( resources, R.drawable.ic_scan, null))

        // Only the group-ride icon is tinted with the primary colour; the scan icon keeps its own
        // colours.
        val drawable = ResourcesCompat.getDrawable( resources, R.drawable.ic_group_ride, null)
        drawable?.setTint(Util.getPrimaryColor())
        binding.groupRideBtn.setIcon(drawable)

        checkGroupRide()

        return binding.root
    }

    /**
     * Shows the group-ride button only for an authenticated user whose default fleet has group
     * ride turned on. A null profile, null fleet or null flag counts as off and hides the button.
     */
    private fun checkGroupRide() {
        var isGroupRideOn = false
        if (getApp().userManager.isAuthenticated) {
            isGroupRideOn = getApp().userManager.profile?.defaultFleet?.isGroupRideOn ?: false
        }
        if (isGroupRideOn)
            binding.groupRideBtn.visibility = View.VISIBLE
        else
            binding.groupRideBtn.visibility = View.GONE
    }

    /**
     * A plan is listed only when the vehicle has a type. For type 15, the plan must have type 5 or
     * list 15 in vehicleTypes. For any other type, the plan must have type 10 and list that
     * vehicle type. Example: a type-10 vehicle keeps a type-10 plan listing [10, 15] but drops a
     * type-5 plan listing [10]. A null or empty result hides the list.
     */
    private fun setPlansView() {
        val planList = getApp().userManager.planList?.filter { plan ->
            mVehicle.type?.let { type ->
                if (type == 15) {
                    return@filter plan.type == 5 || plan.vehicleTypes?.contains(type) == true
                } else {
                    return@filter plan.type == 10 && plan.vehicleTypes?.contains(type) == true
                }
            } ?: return@filter false
        }

        if (planList.isNullOrEmpty()) {
            binding.planList.visibility = View.GONE
        } else {
            binding.planList.visibility = View.VISIBLE
            // Tapping a plan opens BuyMembershipFragment with the plan's id, type, name, price and
            // fleet name, and the origin "HOME_SCREEN". The plan's type must be non-null here
            // because it is read with !!.
            binding.planList.setContent {
                PlanListView(
                    itemBGColor = mainBackground,
                    bgColor = mainBackground,
                    primaryColor = Color(Util.getPrimaryColor()),
                    planList = planList,
                    onPlanItemClicked = { plan ->
                        navigate(
                            BuyMembershipFragment::class.java,
                            BundleBuilder()
                                .putString("MEMBERSHIP_ID", plan.id)
                                .putInt("MEMBERSHIP_TYPE", plan.type!!)
                                .putString("MEMBERSHIP_TITLE", plan.name)
                                .putDouble("MEMBERSHIP_PRICE", plan.price.toDouble())
                                .putString("MEMBERSHIP_FLEET", plan.fleet.name)
                                .putString("OPEN_FROM", "HOME_SCREEN")
                                .toBundle()
                        )
                    }
                )
            }
        }

    }

    /**
     * Each action button calls its listener, or shows a toast when mListener is null, and then
     * dismisses the dialog either way. The reserve and route buttons are wired in updateSingleView
     * instead, because their behaviour depends on the vehicle state.
     */
    private fun setClickListeners() {
        // Copies the displayed vehicle name as plain text. Returning true consumes the long press.
        binding.vehicleName.setOnLongClickListener {
            val text = binding.vehicleName.text.toString()
            myClip = ClipData.newPlainText("text", text)
            myClipboard!!.setPrimaryClip(myClip)
            Toast.makeText(context, "Text Copied", Toast.LENGTH_SHORT).show()

            true
        }

        // The dismiss below runs even when no listener is set, so the dialog always closes on this
        // tap.
        binding.reportMissing.setOnClickListener {
            if (mListener != null)
                mListener.onReportMissing(mVehicle)
            else
                Toast.makeText(mContext, "did not set listener", Toast.LENGTH_SHORT).show()

            dismiss()
        }

        binding.ring.setOnClickListener {
            if (mListener != null)
                mListener.onRing(mVehicle)
            else
                Toast.makeText(mContext, "did not set listener", Toast.LENGTH_SHORT).show()

            dismiss()
        }

        binding.scanBtn.setOnClickListener {
            if (mListener != null)
                mListener.onScanClicked()
            else
                Toast.makeText(mContext, "did not set listener", Toast.LENGTH_SHORT).show()

            dismiss()
        }

        binding.groupRideBtn.setOnClickListener {
            if (mListener != null)
                mListener.onGroupRideClicked()
            else
                Toast.makeText(mContext, "did not set listener", Toast.LENGTH_SHORT).show()

            dismiss()
        }

        binding.closeBtn.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Branches on vehicle.type: 5 and 20 are bikes without a battery bar, 10 is electric and 15 a
     * scooter (both with distance and battery), and 25 a tricycle with a raw kilometre distance.
     * Any other type hides distance and prices. In each known branch, the first profile rate whose
     * vehicleType equals the vehicle's type fills the ride price, scan price and minute label and
     * shows both price panels. No match, or no rates, hides both panels.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSingleView(vehicle: Vehicle) {
        // Fixes the bar's range at 0 to 100, so powerLevel is read on that scale.
        binding.batteryLevel.max = 100

        val profile = userManager!!.profile

        // gift must be non-null here because it is read with !!. The title is formatted from the
        // first gift string, with the discount and the second gift string as arguments.
        if (vehicle.gift!!) {
            binding.giftIcon.setColorFilter(Util.getPrimaryColor(), PorterDuff.Mode.SRC_IN)
            binding.giftTitle.text = String.format(
                getString(R.string.title_reserve_view_gift_part_1),
                vehicle.giftDiscount,
                getString(R.string.title_reserve_view_gift_part_2)
            )

            binding.giftLayout.visibility = View.VISIBLE
        } else {
            binding.giftLayout.visibility = View.GONE
        }

        // The charger flag controls both the thunder icon and the distance layout, so the distance
        // text set below is only visible for vehicles with a charger.
        if (vehicle.isHaveCharger) {
            binding.thunder.visibility = View.VISIBLE
            binding.distanceLayout.visibility = View.VISIBLE
        } else {
            binding.thunder.visibility = View.GONE
            binding.distanceLayout.visibility = View.GONE
        }

        if (vehicle.type == 5 || vehicle.type == 20) {
            binding.vehicleType.setText(R.string.bike_name)
            binding.bikeImage.setVectorSource(R.drawable.icon_bike_big)
            // Bikes carry no power level, so the battery bar is hidden instead of set.
            binding.batteryLevel.visibility = View.GONE
            if (profile?.rates != null) {
                var isPriceSet = false
                // Breaks at the first matching rate, so if several rates share a vehicle type,
                // later ones are ignored.
                for (rate in profile.rates) {
                    if (rate.vehicleType == vehicle.type) {
                        binding.minutePricePanel.visibility = View.VISIBLE
                        binding.singlePriceValue.text = StringUtils.convertPriceDoubleToString(
                            rate.ridePrice,
                            rate.currency
                        )
                        binding.singleScanPrice.text = StringUtils.convertPriceDoubleToString(
                            rate.scanPrice,
                            rate.currency
                        )
                        // The minute count is rounded before display, so a rideMinute of 1.5 shows
                        // as 2.
                        binding.singlePer.text = getString(
                            R.string.price_for_minute_title,
                            Math.round(rate.rideMinute).toString()
                        )
                        isPriceSet = true
                        break
                    }
                }
                if (!isPriceSet) {
                    binding.singlePricePanel.visibility = View.GONE
                    binding.minutePricePanel.visibility = View.GONE
                } else {
                    binding.singlePricePanel.visibility = View.VISIBLE
                    binding.minutePricePanel.visibility = View.VISIBLE

                }
            } else {
                binding.singlePricePanel.visibility = View.GONE
                binding.minutePricePanel.visibility = View.GONE
            }
        } else if (vehicle.type == 10) {
            // electric
            binding.vehicleType.setText(R.string.ebike_name)
            // remainingMeters is divided by 1000, passed through the kilometre-to-mile helper, cut
            // to an integer and followed by the unit from settings with no space between. A null
            // meter count shows 0.
            binding.distance.text = "${
                vehicle.remainingMeters?.let { (it / 1000).let { Util.getMeasuredDistanceKMToMile(it).toInt() } } ?: 0
            }${App.getInstance().settings.uom}"
            binding.bikeImage.setVectorSource(R.drawable.icon_electric_bike_big)
            // powerLevel must be non-null for this type because it is read with !!.
            binding.batteryLevel.progress = vehicle.powerLevel!!

            if (profile?.rates != null) {
                var isPriceSet = false
                for (rate in profile.rates) {
                    if (rate.vehicleType == vehicle.type) {
                        binding.singlePriceValue.text = StringUtils.convertPriceDoubleToString(
                            rate.ridePrice,
                            rate.currency
                        )
                        binding.singleScanPrice.text = StringUtils.convertPriceDoubleToString(
                            rate.scanPrice,
                            rate.currency
                        )
                        binding.singlePer.text = getString(
                            R.string.price_for_minute_title,
                            Math.round(rate.rideMinute).toString()
                        )
                        isPriceSet = true
                        break
                    }
                }
                if (!isPriceSet) {
                    binding.singlePricePanel.visibility = View.GONE
                    binding.minutePricePanel.visibility = View.GONE
                } else {
                    binding.singlePricePanel.visibility = View.VISIBLE
                    binding.minutePricePanel.visibility = View.VISIBLE

                }
            } else {
                binding.singlePricePanel.visibility = View.GONE
                binding.minutePricePanel.visibility = View.GONE
            }
        } else if (vehicle.type == 15)
        {
            // Unlike the electric branch, the scooter's distance text puts a space between the
            // number and the unit.
            binding.vehicleType.setText(R.string.scooter_name)
            // This uses the same conversion and unit as the electric branch.
            binding.distance.text =
                "${vehicle.remainingMeters?.let { (it / 1000).let { Util.getMeasuredDistanceKMToMile(it).toInt() } } ?: 0} ${App.getInstance().settings.uom}"
            binding.bikeImage.setVectorSource(R.drawable.icon_scooter_big)
            binding.batteryLevel.progress = vehicle.powerLevel!!
            if (profile?.rates != null) {
                var isPriceSet = false
                for (rate in profile.rates) {
                    if (rate.vehicleType == vehicle.type) {
                        binding.singlePriceValue.text = StringUtils.convertPriceDoubleToString(
                            rate.ridePrice,
                            rate.currency
                        )
                        binding.singleScanPrice.text = StringUtils.convertPriceDoubleToString(
                            rate.scanPrice,
                            rate.currency
                        )
                        binding.singlePer.text = getString(
                            R.string.price_for_minute_title,
                            Math.round(rate.rideMinute).toString()
                        )
                        isPriceSet = true
                        break
                    }
                }
                if (!isPriceSet) {
                    binding.singlePricePanel.visibility = View.GONE
                    binding.minutePricePanel.visibility = View.GONE
                } else {
                    binding.singlePricePanel.visibility = View.VISIBLE
                    binding.minutePricePanel.visibility = View.VISIBLE

                }
            } else {
                binding.singlePricePanel.visibility = View.GONE
                binding.minutePricePanel.visibility = View.GONE
            }
        } else if (vehicle.type == 25) {
            binding.vehicleType.setText(R.string.tricycle_name)
            // The tricycle distance skips the unit conversion and always ends in a fixed "Km". A
            // null meter count shows 0.
            binding.distance.text = "${(vehicle.remainingMeters ?: 0) / 1000} ${"Km"}"
            binding.bikeImage.setVectorSource(R.drawable.ic_tricycle_big)
            binding.batteryLevel.visibility = View.GONE
            if (profile?.rates != null) {
                var isPriceSet = false
                for (rate in profile.rates) {
                    if (rate.vehicleType == vehicle.type) {
                        binding.singlePriceValue.text = StringUtils.convertPriceDoubleToString(
                            rate.ridePrice,
                            rate.currency
                        )
                        binding.singleScanPrice.text = StringUtils.convertPriceDoubleToString(
                            rate.scanPrice,
                            rate.currency
                        )
                        binding.singlePer.text = getString(
                            R.string.price_for_minute_title,
                            Math.round(rate.rideMinute).toString()
                        )
                        isPriceSet = true
                        break
                    }
                }
                if (!isPriceSet) {
                    binding.singlePricePanel.visibility = View.GONE
                    binding.minutePricePanel.visibility = View.GONE
                } else {
                    binding.singlePricePanel.visibility = View.VISIBLE
                    binding.minutePricePanel.visibility = View.VISIBLE

                }
            } else {
                binding.singlePricePanel.visibility = View.GONE
                binding.minutePricePanel.visibility = View.GONE
            }
        } else {
            // Unrecognised types get the scooter image but no type text, and the battery bar is
            // left as the layout defines it.
            binding.bikeImage.setVectorSource(R.drawable.icon_scooter_big)
            binding.distance.visibility = View.GONE
            binding.singlePricePanel.visibility = View.GONE
            binding.minutePricePanel.visibility = View.GONE
        }

        binding.vehicleName.text = vehicle.name

        // The fleet name appears only when a profile exists and it has a fleet matching
        // vehicle.fleet.
        if (profile == null) {
            binding.fleetName.visibility = View.GONE
        } else {
            val fleet = profile.getFleetById(vehicle.fleet)
            if (fleet != null) {
                binding.fleetName.text = fleet.name
                binding.fleetName.visibility = View.VISIBLE
            } else {
                binding.fleetName.visibility = View.GONE
            }
        }

        // With status 1 the reserve button gets no click handler, and the route button's
        // visibility and handler are not touched.
        if (mStatus == 1) {
            binding.reserve.isEnabled = false
        } else {
            // if state of bike is reserved
            if (vehicle.state == 35) {
                binding.reserve.isEnabled = false
                binding.reserve.setText(R.string.reserved)
            } else {
                binding.reserve.isEnabled = true
                binding.reserve.setText(R.string.reserve)

                // Reserving hands mVehicle to the listener and then always dismisses the dialog.
                binding.reserve.setOnClickListener {
                    if (mListener != null)
                        mListener.onVehicleReserve(mVehicle)
                    else
                        Toast.makeText(mContext, "did not set listener", Toast.LENGTH_SHORT).show()

                    dismiss()
                }

                // The route button is visible only when the vehicle's fleet is found in the
                // profile and has shouldDrawDirection set.
                if (profile == null) {
                    binding.route.visibility = View.GONE
                } else {
                    val fleet = profile.getFleetById(vehicle.fleet)
                    if (fleet != null) {
                        if (fleet.shouldDrawDirection) {
                            binding.route.visibility = View.VISIBLE
                        } else {
                            binding.route.visibility = View.GONE
                        }
                    } else {
                        binding.route.visibility = View.GONE
                    }
                }

                // The handler is attached even when the button is hidden. A tap makes the button
                // unclickable, so repeat taps do nothing while the dialog stays open. It then
                // clears the listener's current route before asking it to show the route to this
                // vehicle. The dialog is not dismissed.
                binding.route.setOnClickListener {
                    if (mRouteListener != null) {
                        binding.route.isClickable = false
                        mRouteListener.removeRoute()
                        mRouteListener.showRoute(mVehicle)
                    } else
                        Toast.makeText(mContext, "did not set listener", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
