/*
 * Gathers app-wide helpers used by the screens: server addresses and keys read from the app's
 * storage, the brand colour, location and country lookup, photo shrinking, unit conversion, map
 * marker bitmaps, and the app's standard dialogs and overlays. Everything lives in the companion
 * object, so callers need no instance, and settings are read through App.instance on each call.
 * The primary colour is process-wide state. setPrimaryColor changes what getPrimaryColor,
 * primaryColor, createGroupIcon and ImageUtils produce from then on, but bitmaps already drawn
 * keep their old colour.
 */
package com.beldevia.whitelabel.util

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Geocoder
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.dialogs.ErrorView
import com.beldevia.whitelabel.listeners.DialogActionListener
import com.beldevia.whitelabel.fragments.InvalidParkingZoneClickListener
import com.beldevia.whitelabel.models.Ride
import com.google.android.gms.wallet.WalletConstants
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.provider.MediaStore
import com.beldevia.whitelabel.core.StorageService
import com.beldevia.whitelabel.listeners.ReserveListener
import com.beldevia.whitelabel.models.Vehicle
import java.text.NumberFormat

class Util {
    companion object {
        /**
         * The brand colour used until setPrimaryColor is given a non-null value.
         */
        private var primaryColorValue = Color.parseColor("#5ac035")

        /**
         * The server's address: the "server_url" setting, else the one the app ships with.
         */
        fun getBaseUrl(context: Context): String =
            App.instance.storage.getString("server_url", context.getString(R.string.server_url))

        /**
         * The live map's socket.io address: the "socket_url" setting, else the one the app ships
         * with. index is the server environment (KEY_BASE_URL).
         */
        fun getSocketUrl(index: Int): String =
            App.instance.storage.getString("socket_url", App.instance.getString(R.string.socket_url))

        /**
         * A null keeps the current colour. A string that Color.parseColor cannot read throws, and
         * the colour stays as it was.
         */
        fun setPrimaryColor(color: String?) {
            if (color != null) primaryColorValue = Color.parseColor(color)
        }

        fun getPrimaryColor(): Int = primaryColorValue

        /**
         * This is the same value as getPrimaryColor. The JvmName is needed because the property's
         * default JVM getter would clash with that function's signature; Java callers see
         * primaryColor().
         */
        val primaryColor: Int
            @JvmName("primaryColor") get() = primaryColorValue

        /**
         * [latitude, longitude]: the location chosen in the settings, else the device's last known
         * one (kept as the last location), else null.
         */
        fun getCurrentLocation(context: Context): List<Double>? {
            // A location chosen in the settings wins outright and needs no permission.
            App.instance.settings.location?.let { return it }
            // Without either fine or coarse permission, the method returns null instead of letting
            // the location manager throw a SecurityException.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) return null
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Every enabled provider is asked, and the newest fix by time is kept. For example,
            // fixes at times 1000 and 2000 give the one at 2000. Providers with no fix are
            // skipped, and if none has one the result is null.
            val location = manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time } ?: return null
            // As a side effect, the found location is stored as the last location.
            return listOf(location.latitude, location.longitude).also { App.instance.storage.lastLocation = it }
        }

        /**
         * A null context gives null rather than a lookup.
         */
        fun forceGetCurrentLocation(context: Context?): List<Double>? =
            context?.let { getCurrentLocation(it) }

        /**
         * Manufacturer and model, then the Android release in parentheses.
         */
        fun getDeviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"

        /**
         * A JPEG copy of an image at the given quality (0-100), scaled down to at most 1280 px a
         * side, in the cache folder.
         */
        fun saveBitmapToFile(file: File, context: Context, quality: Int): File {
            // This first decode reads only the image's dimensions and allocates no pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            var sample = 1
            // The sample size doubles until the longest side divided by it is at most 1280. A 4000
            // px image tries 4000, then 2000, then 1000, so sample is 4. An unreadable file
            // reports -1 and keeps sample at 1.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
            // If the image cannot be decoded, the original file is returned untouched.
            val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return file
            // The copy keeps the source's name in the cache folder, so an earlier copy with the
            // same name is overwritten. It is written as JPEG whatever the extension.
            val out = File(context.cacheDir, file.name)
            // use() closes the stream even when compress throws.
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            return out
        }

        /**
         * The ride's vehicle is not in a green zone (errorCode: the server's code for where it is,
         * 10 a red zone). Where the ride's fleet lets rides end there, the listener's positive
         * action ends it for the fleet's extra charge; the other action leaves it to be moved.
         */
        fun showInvalidParkingZoneDialog(activity: FragmentActivity?, listener: InvalidParkingZoneClickListener, ride: Ride?, errorCode: Int) {
            // Without an activity, no dialog is shown.
            activity ?: return
            // The fleet is looked up in the user's profile by the ride's fleet. With no profile or
            // no matching fleet, canEnd is false.
            val fleet = App.instance.userManager.profile?.getFleetById(ride?.fleet)
            val name = ride?.vehicle?.name ?: ""
            val red = errorCode == 10
            // A red zone checks disableForceEndInRed, and any other code checks disableForceEnd.
            // For example, code 10 with disableForceEndInRed false gives canEnd true and the
            // extra-charge message.
            val canEnd = fleet != null && !(if (red) fleet.disableForceEndInRed else fleet.disableForceEnd)
            val message = when {
                // canEnd is only true when fleet is non-null. A missing extraParkingCharge is
                // shown as 0.
                canEnd -> activity.getString(R.string.invalid_parking_extra_charge, name,
                    StringUtils.convertPriceDoubleToString(fleet!!.extraParkingCharge ?: 0.0, fleet.currency))
                red -> activity.getString(R.string.invalid_parking_red_zone, name)
                else -> activity.getString(R.string.invalid_parking_no_zone, name)
            }
            val dialog = AlertDialog.Builder(activity).setTitle(R.string.invalid_parking_zone_title).setMessage(message)
                .setNegativeButton(R.string.ok) { _, _ -> listener.onNegativeBtnClick(ride) }
            // The end-here button exists only when ending is allowed; otherwise OK is the only
            // choice. Both buttons pass the ride on, even when it is null.
            if (canEnd) dialog.setPositiveButton(R.string.end_ride_here) { _, _ -> listener.onPositiveBtnClick(ride) }
            dialog.show()
        }

        /**
         * The ISO code of the country the device is in: from its location, else from the SIM;
         * null when neither tells. Throws when the geocoder cannot be reached.
         */
        @Throws(IOException::class)
        fun getCurrentCountryCode(context: Context?): String? {
            // A null context gives null.
            context ?: return null
            // The location comes from getCurrentLocation and may be stored as the last location on
            // the way. The geocoder is asked for one address, and an empty result or one without a
            // country falls through to the SIM.
            getCurrentLocation(context)?.let { (lat, lng) ->
                @Suppress("DEPRECATION")
                Geocoder(context, Locale.ENGLISH).getFromLocation(lat, lng, 1)?.firstOrNull()?.countryCode?.let { return it }
            }
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // The SIM's code is uppercased, so "de" gives "DE". An empty code, or no telephony
            // service, gives null.
            return telephony?.simCountryIso?.uppercase(Locale.ENGLISH)?.ifEmpty { null }
        }

        /** Tints a view's background (a field's underline) in color. */
        fun tintView(view: View, color: Int) = ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))

        /** A photo is refused at or under this size and compressed over the other, in KB. */
        val minImageSize = 10.0
        /**
         * 1024 KB, that is 1 MB.
         */
        val maxImageSize = 1024.0

        /** The id of the style called name, or 0. */
        fun getStyleId(context: Context?, name: String): Int =
            context?.resources?.getIdentifier(name, "style", context.packageName) ?: 0

        /**
         * Multiplies by the screen density, taken from App.instance when context is null. For
         * example, 16 dp at density 2.0 gives 32.0 px.
         */
        fun convertDpToPixel(dp: Number, context: Context?): Float =
            dp.toFloat() * (context ?: App.instance).resources.displayMetrics.density

        /**
         * Divides by the density and truncates, so 33 px at density 2.0 gives 16.
         */
        fun convertPixelsToDp(px: Int, context: Context?): Int =
            (px / (context ?: App.instance).resources.displayMetrics.density).toInt()

        /**
         * Shows message over the screen (ErrorView) until it is tapped away or duration ms have
         * passed; then onDismiss runs.
         */
        @JvmOverloads
        fun showError(activity: FragmentActivity?, message: String?, onDismiss: () -> Unit = {}, duration: Long = 3000L) {
            // The overlay goes on the activity's content root. With no activity or root, nothing
            // is shown and onDismiss never runs.
            val content = activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
            // Each call makes its own view, so errors shown in quick succession stack on top of
            // each other.
            val view = ComposeView(activity)
            view.setContent {
                ErrorView(message ?: "", {
                    // The parent check makes removal and onDismiss happen once, even if the
                    // dismiss callback comes again after the view is gone.
                    if (view.parent != null) {
                        content.removeView(view)
                        onDismiss()
                    }
                }, duration)
            }
            // Added last, the view draws above everything else in the content.
            content.addView(view)
        }

        /** A dialog with a title, a message and two buttons that the listener hears. */
        fun showErrorDialogWithAction(
            activity: FragmentActivity?, title: String, message: String, positive: String, negative: String,
            listener: DialogActionListener<Any?>
        ) {
            // Without an activity, nothing is shown. Both buttons report null to the listener.
            activity ?: return
            AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive) { _, _ -> listener.onPositiveBtnClick(null) }
                .setNegativeButton(negative) { _, _ -> listener.onNegativeBtnClick(null) }
                .show()
        }

        /** Opens the app's page in the store app, else on the store's web site. */
        fun goPlayMarket(context: Context) {
            // The package name identifies the app's store page.
            val id = context.packageName
            // The market: link is tried first. With no app to handle it, startActivity throws
            // ActivityNotFoundException and the web page is opened instead.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
            }
        }

        // ---- Home

        /** A number as the screens show it: at most two decimals. */
        fun getFormatter(): NumberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH).apply { maximumFractionDigits = 2 }

        /** Kilometres in the chosen unit of measure (miles for MILE). */
        fun getMeasuredDistanceKMToMile(km: Number): Double =
            if (App.instance.settings.uom == "MI") km.toDouble() * 0.621371 else km.toDouble()

        /** Metres in kilometres or miles, as the unit of measure says. */
        fun getMeasuredDistance(meters: Number?): Double = getMeasuredDistanceKMToMile((meters ?: 0).toDouble() / 1000)

        // Values kept in the app's preferences (StorageService's)
        fun getData(context: Context, key: String, default: Boolean) = StorageService(context).getBoolean(key, default)
        /**
         * Each helper creates a StorageService for the given context on every call and reads or
         * writes one key through it.
         */
        fun getData(context: Context, key: String, default: Int) = StorageService(context).getInt(key, default)
        fun getLongData(context: Context, key: String, default: Long) = StorageService(context).getLong(key, default)
        fun saveData(context: Context, key: String, value: Int) = StorageService(context).setInt(key, value)
        fun saveData(context: Context, key: String, value: Long) = StorageService(context).putLong(key, value)

        /** The missing-vehicle report was sent. */
        fun showSuccessfullyDialog(activity: Activity) = AlertDialog.Builder(activity)
            .setMessage(R.string.report_sent_successfully).setPositiveButton(R.string.ok, null).show()

        /** The vehicle was asked to ring. */
        fun showRingDialog(activity: Activity) = AlertDialog.Builder(activity)
            .setTitle(R.string.ring).setMessage(R.string.ring_sent).setPositiveButton(R.string.ok, null).show()

        /** Reserve the vehicle (free for 15 minutes), or see the ride passes. */
        fun showReserveDialog(context: Context, listener: ReserveListener, vehicle: Vehicle) = AlertDialog.Builder(context)
            .setTitle(R.string.reserve).setMessage(context.getString(R.string.reserve_message, vehicle.name ?: ""))
            .setPositiveButton(R.string.reserve) { _, _ -> listener.onReserve(vehicle) }
            .setNeutralButton(R.string.ride_passes) { _, _ -> listener.getMembership() }
            .setNegativeButton(R.string.cancel, null).show()

        /** Offers the picture to the apps that share images. */
        fun shareBitmap(bitmap: Bitmap, context: Context) {
            // The bitmap is first inserted into the shared image store under the title "ride". If
            // that gives no URI, nothing is shared.
            @Suppress("DEPRECATION")
            val uri = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "ride", null) ?: return
            // The chooser has no title, and the chosen app receives the inserted image's URI as
            // the stream.
            context.startActivity(Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri)), null))
        }

        /** A cluster of map items: a dot in the primary colour. */
        fun createGroupIcon(context: Context): Bitmap? {
            // 40 dp in pixels, for example 120 px at density 3.0.
            val size = (40 * context.resources.displayMetrics.density).toInt()
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            // The circle's radius is half the side, so it fills the bitmap edge to edge. The
            // colour is read at draw time.
            Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getPrimaryColor() })
            return bitmap
        }

        /** A vehicle's map marker: its type's icon in the primary colour. */
        fun createCustomMarker(
            context: Context, haveCharger: Boolean, text: String, type: Int?, state: Int?, powerLevel: Int?, gift: Boolean?, showGift: Boolean
        ): Bitmap? = ImageUtils.getBrandColoredImage(context, vehicleIcon(type))

        /**
         * The parking icon, tinted in the same brand colour as vehicle markers.
         */
        fun createParkingMarker(context: Context): Bitmap? = ImageUtils.getBrandColoredImage(context, R.drawable.ic_parking)

        /** The icon of a vehicle type: 5 bike, 10 e-bike, 15 e-scooter, 25 tricycle. */
        fun vehicleIcon(type: Int?) = when (type) {
            // Any type not listed, null included, falls back to the bike icon.
            10 -> R.drawable.icon_electric_bike
            15 -> R.drawable.icon_electric_scooter
            25 -> R.drawable.ic_tricycle
            else -> R.drawable.icon_bike
        }

        // Wallet and payments

        /** The Stripe publishable key of the server environment index: the "stripe_key" setting. */
        fun getStripeKey(index: Int): String = App.instance.storage.getString("stripe_key", "")

        /** The Google Pay environment for the server environment index; no production one is known. */
        fun getStripeEnvironment(index: Int): Int = WalletConstants.ENVIRONMENT_TEST

        /**
         * Reports whether location is switched on in the device settings, regardless of the app's
         * permissions.
         */
        fun isLocationServicesAvailable(context: Context): Boolean =
            LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

        /** The icon of a card brand ("VISA", "MASTERCARD", ...). */
        fun getCardBrandDrawable(brand: String?): Int = when (brand?.uppercase(Locale.ENGLISH)) {
            "VISA" -> R.drawable.ic_card_visa
            "MASTERCARD" -> R.drawable.ic_card_mastercard
            else -> R.drawable.ic_card
        }
    }
}
