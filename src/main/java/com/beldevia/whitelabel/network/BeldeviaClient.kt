/*
 * Builds the Retrofit client used for every call. Retrofit delivers callbacks on the main thread
 * through a Handler. The shared Gson, with its JSONObject and Date adapters, reads answers, writes
 * bodies and also serves User's list conversion.
 */
package com.beldevia.whitelabel.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.util.Util
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the web service. The server's address is read from the settings at each request
 * (Util.getBaseUrl), and the stored token goes with it.
 */
class BeldeviaClient {
    companion object {
        /**
         * nullSafe wraps each adapter so a JSON null becomes null and a null value is written as
         * null, without calling read or write.
         */
        val baseGson: Gson = GsonBuilder()
            .registerTypeAdapter(JSONObject::class.java, JsonObjectAdapter().nullSafe())
            .registerTypeAdapter(Date::class.java, DateAdapter().nullSafe())
            .create()

        fun create(context: Context): BeldeviaAPI {
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val base = Util.getBaseUrl(context).toHttpUrl()
                    // Only scheme, host and port come from the settings. The path stays the one
                    // built from the endpoint, so any path part of the setting is not used.
                    val request = chain.request()
                    val builder = request.newBuilder().url(
                        request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
                    )
                    // The token is sent as stored, with no prefix; without a token the header is
                    // left off.
                    App.instance.userManager.token?.let { builder.header("Authorization", it) }
                    chain.proceed(builder.build())
                }
                .build()
            val handler = Handler(Looper.getMainLooper())
            // Retrofit needs a base address to build, and the interceptor above replaces its
            // scheme, host and port on every request.
            return Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .callbackExecutor { handler.post(it) }
                .addConverterFactory(GsonConverterFactory.create(baseGson))
                .build()
                .create(BeldeviaAPI::class.java)
        }
    }

    /** data and extra stay as org.json objects for the callers to read. */
    private class JsonObjectAdapter : TypeAdapter<JSONObject>() {
        override fun write(out: JsonWriter, value: JSONObject) {
            // jsonValue writes the object's text as raw JSON, not as a quoted string.
            out.jsonValue(value.toString())
        }

        override fun read(reader: JsonReader): JSONObject? {
            val element = JsonParser.parseReader(reader)
            // An array or a primitive yields null, so {"data": [1, 2]} reads as data null.
            return if (element.isJsonObject) JSONObject(element.toString()) else null
        }
    }

    /** Dates travel as ISO 8601 in UTC. */
    private class DateAdapter : TypeAdapter<Date>() {
        /**
         * A new formatter per call, as SimpleDateFormat keeps mutable state and conversions can
         * run on several threads.
         */
        private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }

        override fun write(out: JsonWriter, value: Date) {
            out.value(format().format(value))
        }

        /**
         * A number is taken as epoch milliseconds. A string must match the pattern exactly, so one
         * without milliseconds throws ParseException.
         */
        override fun read(reader: JsonReader): Date? =
            if (reader.peek() == JsonToken.NUMBER) Date(reader.nextLong()) else format().parse(reader.nextString())
    }
}
