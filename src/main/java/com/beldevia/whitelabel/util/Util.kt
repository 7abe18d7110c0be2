package com.beldevia.whitelabel.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import java.io.File
import java.io.FileOutputStream

class Util {
    companion object {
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

        fun setPrimaryColor(color: String?) {
            if (color != null) primaryColorValue = Color.parseColor(color)
        }

        fun getPrimaryColor(): Int = primaryColorValue

        /**
         * [latitude, longitude]: the location chosen in the settings, else the device's last known
         * one (kept as the last location), else null.
         */
        fun getCurrentLocation(context: Context): List<Double>? {
            App.instance.settings.location?.let { return it }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) return null
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val location = manager.getProviders(true)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time } ?: return null
            return listOf(location.latitude, location.longitude).also { App.instance.storage.lastLocation = it }
        }

        fun forceGetCurrentLocation(context: Context?): List<Double>? =
            context?.let { getCurrentLocation(it) }

        fun getDeviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"

        /**
         * A JPEG copy of an image at the given quality (0-100), scaled down to at most 1280 px a
         * side, in the cache folder.
         */
        fun saveBitmapToFile(file: File, context: Context, quality: Int): File {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            var sample = 1
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
            val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return file
            val out = File(context.cacheDir, file.name)
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            return out
        }
    }
}
