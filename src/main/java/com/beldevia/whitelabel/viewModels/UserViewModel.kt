/*
 * Acts as the view model for a signed-in rider. Each public method starts one asynchronous web
 * service call, parses the JSON data of a 200 response with Gson, and publishes the result through
 * live data fields, the user manager, storage or a States value. A non-200 status goes to setError
 * with the server message. Membership plans are paged: getMemberships appends each page to
 * planList and moves index forward, while clear resets the paging fields and bumps loadingId so
 * responses still in flight are dropped. getUserData stores the profile and, outside the home
 * screen, calls updateToken, which sends the push token only once a profile id exists.
 */
package com.beldevia.whitelabel.viewModels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.reflect.TypeToken
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.activities.AppActivity
import com.beldevia.whitelabel.core.LiveDataManager
import com.beldevia.whitelabel.core.SettingsManager
import com.beldevia.whitelabel.core.SingleLiveEvent
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.models.BaseModel
import com.beldevia.whitelabel.models.MapZoneModel
import com.beldevia.whitelabel.models.PaymentMethod
import com.beldevia.whitelabel.models.Plan
import com.beldevia.whitelabel.models.ReservedVehicle
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.User
import com.beldevia.whitelabel.models.Version
import com.beldevia.whitelabel.models.Wallet
import com.beldevia.whitelabel.network.SuccessCallback
import com.beldevia.whitelabel.util.Util
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject
import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Created by injection. The members it uses without declaring them (webService, gson, userManager,
 * storage, setState, setError and the paging fields isLoading, hasReachedEnd, index and loadingId)
 * come from GeneralViewModel.
 */
class UserViewModel @Inject constructor() : GeneralViewModel() {

    private val items = SingleLiveEvent<LiveDataManager>()
    /**
     * Holds the raw "points" string from getRoute. It is written only when a 200 response carries
     * that key.
     */
    var routeObserver = MutableLiveData<String>()
    /**
     * Receives the whole accumulated planList after every membership page and is exposed read-only
     * through plans.
     */
    internal val planItemsData = SingleLiveEvent<List<Plan>>()
    private val zonesData = SingleLiveEvent<List<MapZoneModel>>()
    val wallet = SingleLiveEvent<Wallet>()
    /**
     * Accumulates plans across pages. Only clear empties it, so a refresh request without clear
     * appends to what is already there.
     */
    internal val planList = mutableListOf<Plan>()

    /**
     * Set to null when the wallet has no payment methods. Otherwise it is set from the wallet's
     * default card, from setCurrentPaymentMethod, or after the server accepts a new default.
     */
    val currentPaymentMethod = SingleLiveEvent<PaymentMethod?>()

    fun setCurrentPaymentMethod(paymentMethod: PaymentMethod?) {
        currentPaymentMethod.value = paymentMethod
    }

    fun getZones(settingsManager: SettingsManager) {
        // Unauthenticated callers get no zones and no state change.
        if (!userManager.isAuthenticated) return
        // Cached zones are reused for three hours
        val zones = settingsManager.zones
        // The window is 3*60*60*1000 = 10,800,000 ms. Zones saved 2 h 59 min ago are served from
        // settings without a request; at 3 h or later the server is asked again.
        if (zones != null && System.currentTimeMillis() - zones.savedAt < 3 * 60 * 60 * 1000L) {
            zonesData.value = zones.zones
            setState(States.STATE_GOT_ZONES)
            return
        }

        webService.zones.enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                // A response without a body ends the call with neither a state nor an error.
                val body = response.body() ?: return
                if (body.status == 200) {
                    try {
                        if (body.data != null) {
                            var mapZoneModelList = mutableListOf<MapZoneModel>()
                            val listType = object : TypeToken<MutableList<MapZoneModel>>() {}.type
                            // When "zones" is missing, an empty list is still saved and published.
                            if (body.data!!.has("zones")) {
                                mapZoneModelList = gson.fromJson<MutableList<MapZoneModel>>(
                                    body.data!!.getJSONArray("zones")
                                        .toString(), listType
                                )
                            }
                            settingsManager.setZones(mapZoneModelList)
                            zonesData.value = mapZoneModelList
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // This state is set for every 200 response, even when data was null or parsing
                    // threw, so zonesData may still hold its previous value.
                    setState(States.STATE_GOT_ZONES)

                } else {
                    setError(body.message)
                }
            }
        })
    }

    fun getUserWallet(context: Context?) {
        if (!userManager.isAuthenticated) return
        // The location array is read as [latitude, longitude]. With no location, both values stay
        // null and are sent as null.
        val currentLocation = Util.forceGetCurrentLocation(context)
        var lat: Double? = null
        var lng: Double? = null
        if (currentLocation != null) {
            lat = currentLocation!![0]
            lng = currentLocation!![1]
        }
        webService.getUserWallet(lat, lng).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body() ?: return
                if (body.status == 200) {
                    if (body.data != null) {
                        val wallet = gson.fromJson(body.data.toString(), Wallet::class.java)
                        this@UserViewModel.wallet.value = wallet
                        val paymentMethods = wallet.paymentMethods
                        // The first card flagged isDefault wins: for [A, B(default), C(default)]
                        // it picks B. If no card is flagged, currentPaymentMethod keeps whatever
                        // it held before.
                        if (paymentMethods == null || paymentMethods.size == 0)
                            currentPaymentMethod.value = null
                        else for (instance in paymentMethods) {
                            if (instance.isDefault) {
                                currentPaymentMethod.value = instance
                                break
                            }
                        }
                    }
                    // STATE_GOT_WALLET follows every 200 response, including one without data.
                    setState(States.STATE_GOT_WALLET)
                } else {
                    setError(body.message)
                }
            }
        })
    }

    fun loadMoreMemberships() {
        // The guard prevents overlapping page requests and any request after the last page was
        // reached.
        if (isLoading || hasReachedEnd) {
            return
        }
        setState(States.STATE_LOADING)
        getMemberships(false, false)
    }

    fun getMemberships(refresh: Boolean, showDone: Boolean) {
        isLoading = true
        val next: Int
        // Server pages are one-based. next=0 asks for page "1", and after that page succeeds index
        // becomes 1, so the following call asks for "2". The page size is always "10".
        next = if (refresh) 0 else index
        // Each request captures its own id. Any later getMemberships or clear bumps the counter,
        // so older responses fail the check below.
        loadingId++
        val nextLoadingId = loadingId
        webService.getMemberships((next + 1).toString(), "10").enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                // Responses of superseded requests are ignored
                if (nextLoadingId != loadingId) return
                // isLoading is cleared before the body check, so a current response without a body
                // still unblocks loadMoreMemberships.
                isLoading = false
                val body = response.body() ?: return
                if (body.status == 200) {
                    val plansArray = body.data?.optJSONArray("plans")
                    // A missing or empty "plans" array marks the end and leaves index unchanged,
                    // so later loadMoreMemberships calls return at once.
                    if (plansArray == null || plansArray.length() == 0) {
                        hasReachedEnd = true
                    } else {
                        for (i in 0 until plansArray.length()) {
                            planList.add(
                                gson.fromJson(
                                    plansArray.getJSONObject(i).toString(), Plan::class.java
                                )
                            )
                        }
                        // index is derived from next rather than incremented. A refresh (next=0)
                        // therefore sets it to 1 whatever it was before.
                        index = next + 1
                    }
                    // The full accumulated list is published after every 200, including an empty
                    // last page, so observers get all plans loaded so far rather than just the new
                    // page.
                    planItemsData.value = planList
                } else {
                    setError(body.message)
                }
            }
        })
    }

    /**
     * Has no authentication check. A 200 without "points" changes nothing and sets no state.
     */
    fun getRoute(currentLocation: String?, vehicleId: String?) {
        webService.getRoute(currentLocation, vehicleId)
            .enqueue(object : SuccessCallback<BaseModel>() {
                public override fun onResponse(
                    call: Call<BaseModel>,
                    response: Response<BaseModel>
                ) {
                    val body = response.body() ?: return
                    if (body.status == 200) {
                        if (body.data != null && body.data!!.has("points")) {
                            try {
                                routeObserver.value = body.data!!.getString("points")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        setError(body.message)
                    }
                }
            })
    }

    val plans: LiveData<List<Plan>>
        get() = planItemsData

    fun getUserData(context: Context?, lat: Double?, lng: Double?, fromHome: Boolean) {
        webService.getUserData(lat, lng).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val content = response.body() ?: return
                if (content.status == 200) {
                    try {
                        if (content.data != null) {
                            // The server "timestamp" string is parsed as a long. Without it the
                            // device time is used, so the server and local timestamps stored next
                            // are almost equal.
                            val timestamp =
                                if (content.data!!.has("timestamp")) java.lang.Long.parseLong(
                                    content.data!!.getString(
                                        "timestamp"
                                    )
                                ) else DateTime.now().millis
                            App.getInstance().setServerTimestamp(timestamp)
                            App.getInstance().setLocalTimestamp(DateTime.now().millis)
                            // A missing "user" key yields a default User, which then goes through
                            // the same steps below.
                            val user = if (content.data!!.has("user")) gson.fromJson(
                                content.data!!.getString("user"), User::class.java
                            ) else User()
                            var lastRide: Ride? = null
                            var lastGroupRides: Array<Ride>? = null
                            var reservedVehicle: ReservedVehicle? = null

                            if (content.data!!.has("lastRide")) {
                                lastRide = gson.fromJson(
                                    content.data!!.getString("lastRide"), Ride::class.java
                                )
                                // Copies the vehicle's _id into id, so code that reads id sees the
                                // server identifier.
                                if (lastRide != null && lastRide!!.vehicle != null) {
                                    lastRide!!.vehicle!!.id = lastRide!!.vehicle!!._id
                                }
                            }

                            if (content.data!!.has("lastGroupRide")) {
                                val groupRideType = object : TypeToken<Array<Ride>>() {}.type
                                lastGroupRides = gson.fromJson(
                                    content.data!!
                                        .getJSONArray("lastGroupRide")
                                        .toString(), groupRideType
                                )
                            }

                            if (content.data!!.has("reservedVehicle")) {
                                reservedVehicle = gson.fromJson(
                                    content.data!!.getString("reservedVehicle"),
                                    ReservedVehicle::class.java
                                )
                            }
                            // Rates, default rates and fleets are parsed as untyped lists. A
                            // missing key leaves an empty list, so the setters below always get a
                            // non-null list.
                            val listType = object : TypeToken<MutableList<Any>>() {}.type

                            var rateList: MutableList<Any> = ArrayList()
                            var defaultRateList: MutableList<Any> = ArrayList()
                            val fleetListType = object : TypeToken<MutableList<Any>>() {}.type
                            var fleetList: MutableList<Any> = ArrayList()

                            if (content.data!!.has("rates")) {
                                rateList = gson.fromJson<MutableList<Any>>(
                                    content.data!!.getJSONArray("rates").toString(),
                                    listType
                                )
                            }

                            if (content.data!!.has("defaultRates")) {
                                defaultRateList = gson.fromJson<MutableList<Any>>(
                                    content.data!!.getJSONArray("defaultRates").toString(),
                                    listType
                                )
                            }

                            if (content.data!!.has("fleets")) {
                                fleetList = gson.fromJson<MutableList<Any>>(
                                    content.data!!.getJSONArray("fleets").toString(),
                                    fleetListType
                                )
                            }
                            user.setFleets(fleetList)
                            // The colour read from the user after its fleets are set is applied
                            // both to Util and to the user manager.
                            val fleetColor = user.defaultFleetColor
                            Util.setPrimaryColor(fleetColor)
                            userManager.setPrimaryColor(fleetColor)

                            user.setLastRide(lastRide)
                            user.setLastGroupRide(lastGroupRides)
                            user.setRates(rateList)
                            user.setDefaultRates(defaultRateList)
                            user.reserved = reservedVehicle

                            // Both "instructionText" and "instructionLink" must be present here. A
                            // missing key throws JSONException, which is caught below, and in that
                            // case the user is never stored.
                            if (user.isShowInstruction) {
                                user.instructionText = content.data!!.getString("instructionText")
                                user.instructionUrl = content.data!!.getString("instructionLink")
                            }

                            // From the home screen the user is stored as is. Otherwise a user
                            // without an email clears the cached user instead, and updateToken
                            // runs in both cases.
                            if (fromHome) userManager.setUser(user)
                            else {
                                if (user.email == null) userManager.clearCachedUser(true)
                                else userManager.setUser(user)
                                updateToken()
                            }
                        }
                    } catch (je: JSONException) {
                        je.printStackTrace()
                    }

                    // Set after every 200 response, even when parsing failed above.
                    setState(States.STATE_USER_UPDATED)
                } else {
                    setError(content.message)
                }
            }
        })

    }

    fun checkVersion(currentVersion: Int, versionName: String?) {
        webService.checkVersion(currentVersion).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val content = response.body() ?: return
                // A 200 response with null data is reported through setError as well.
                if (content.status == 200 && content.data != null) {
                    val version = gson.fromJson(content.data!!.toString(), Version::class.java)
                    // "kml_path" is stored before branching, so it is updated for every update
                    // level.
                    storage.setString("kml_path", version.regionUrl)
                    // update 0 means continue and update 1 offers an update, also keeping the
                    // Version in userManager. Any other value forces an update and leaves
                    // "app_version" unchanged.
                    if (version.update == 0) {
                        setState(States.STATE_CONTINUE)
                        storage.setString("app_version", version.apiVersion)
                    } else if (version.update == 1) {
                        setState(States.STATE_UPDATE)
                        storage.setString("app_version", version.apiVersion)
                        userManager.version = version
                    } else {
                        setState(States.STATE_FORCE_UPDATE)
                    }
                } else {
                    setError(content.message)
                }
            }

            public override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                super.onFailure(call, t)
            }
        })
    }

    fun updateToken() {
        // The token arrives asynchronously and a failed fetch is silently ignored.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener

            val token = task.result

            // The token is kept locally even when there is no profile yet. It is sent only once a
            // profile id exists.
            userManager.deviceToken = token
            if (userManager.profile == null || userManager.profile.id == null) return@addOnCompleteListener

            sendNotificationToken(token)
        }
    }

    fun sendNotificationToken(notificationToken: String?) {
        // The profile id is passed separately from this body, so direct callers need a non-null
        // profile, as updateToken checks.
        val param = HashMap<String, String?>()

        param["deviceType"] = "a"
        param["deviceId"] = AppActivity.ANDROID_ID
        param["pnToken"] = notificationToken

        webService.sendNotificationToken(param, userManager.profile.id)
            .enqueue(object : SuccessCallback<BaseModel>() {
                public override fun onResponse(
                    call: Call<BaseModel>,
                    response: Response<BaseModel>
                ) {
                    val content = response.body() ?: return
                    // Only failures are reported. Success sets no state.
                    if (content.status != 200) {
                        setError(content.message)
                    }
                }
            })
    }

    public override fun getItems(): LiveData<LiveDataManager> {
        return super.items
    }

    fun getZonesList(): LiveData<List<MapZoneModel>> {
        return zonesData
    }

    fun closestVehicle(context: Context) {
        // A null location sets STATE_LOCATION_MISSING without a request. An empty array still
        // sends the request, just without a "location" key.
        val currentLocation = Util.getCurrentLocation(context)
        if (currentLocation == null) {
            setState(States.STATE_LOCATION_MISSING)
            return
        }
        val param = HashMap<String, Any?>()
        if (currentLocation.size != 0) param["location"] = currentLocation
        webService.closestVehicle(param).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val content = response.body() ?: return
                // A server error sets both STATE_LOCATION_MISSING and the error message.
                if (content.status != 200) {
                    setState(States.STATE_LOCATION_MISSING)
                    setError(content.message)
                } else {
                    setState(States.STATE_ADDED)
                }
            }
        })
    }

    fun reloadMembership(showDone: Boolean) {
        // clear runs first, so index is 0 and the request below asks for page "1" into an empty
        // planList even though refresh is false.
        clear()
        setState(States.STATE_LOADING)
        getMemberships(false, showDone)
    }

    override fun clear() {
        index = 0
        // Bumping loadingId drops any page response in flight that would otherwise append to the
        // emptied list.
        loadingId++
        hasReachedEnd = false
        planList.clear()
    }

    fun updateAutoRenew(autoRenew: Boolean) {
        val param = HashMap<String, Boolean>()
        param["autoRenew"] = autoRenew
        // STATE_ADDED is also the success state of setUserLanguage, instructionShow and
        // closestVehicle, so the state alone does not tell which call succeeded.
        webService.updateAutoRenew(param).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body() ?: return
                if (body.status == 200) {
                    setState(States.STATE_ADDED)
                } else {
                    setError(body.message)
                }
            }
        })
    }


    fun setUserLanguage(language: String) {
        val param = HashMap<String, String>()
        param["language"] = language
        webService.setUserLanguage(param).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body() ?: return
                if (body.status == 200) {
                    setState(States.STATE_ADDED)

                } else {
                    setError(body.message)
                }
            }
        })
    }

    fun instructionShow() {
        webService.instructionShow().enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                // Unlike the other calls, a missing body here is reported as an error with the
                // text "Error".
                val body = response.body()
                if (body == null || body.status != 200) {
                    setError(body?.message ?: "Error")
                } else {
                    setState(States.STATE_ADDED)
                }
            }
        })
    }

    fun couponsCode(code: String?) {
        webService.couponsCode(code).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body() ?: return
                if (body.status == 200) {
                    try {
                        // Type 5 sets STATE_COUPON_PLAN, type 10 sets STATE_COUPON_BALANCE and any
                        // other type sets no state. A missing "type" throws JSONException, which
                        // is caught.
                        when (body.data!!.getInt("type")) {
                            5 -> setState(States.STATE_COUPON_PLAN)
                            10 -> setState(States.STATE_COUPON_BALANCE)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // After any 200 the membership list is reloaded from page 1, whatever the
                    // coupon type was.
                    reloadMembership(true)
                } else {
                    setError(body.message)
                }
            }
        })
    }

    fun getUserPlans() {
        // Uses a plain Callback, so failures are handled in this object's onFailure and success is
        // judged by HTTP code instead of the body's status.
        webService.userPlans.enqueue(object : Callback<BaseModel> {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    val planList: MutableList<Plan> = ArrayList()
                    if (response.body()?.data != null) {
                        try {
                            // "plans" is read as a string and parsed again into a JSONArray. Any
                            // JSONException reports STATE_ERROR and leaves the stored plans
                            // untouched.
                            val plansArray = JSONArray(response.body()?.data!!.getString("plans"))
                            for (i in 0 until plansArray.length()) {
                                val plan = plansArray.getJSONObject(i)
                                planList.add(
                                    gson.fromJson(
                                        plan.toString(), Plan::class.java
                                    )
                                )
                            }
                            // The user manager's plans are replaced only after every entry has
                            // parsed.
                            userManager.setPlanList(planList)
                        } catch (e: JSONException) {
                            setError(response.message())
                            setState(States.STATE_ERROR)
                        }
                    }
                }
            }

            public override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                setError(t.localizedMessage)
                setState(States.STATE_ERROR)
            }
        })
    }

    /** Makes the card the default one on the server, then the current one. */
    fun setDefaultPaymentMethod(paymentMethod: PaymentMethod) {
        webService.setDefaultPaymentMethod(paymentMethod.id).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body() ?: return
                // Success updates only currentPaymentMethod and sets no state.
                if (body.status == 200) setCurrentPaymentMethod(paymentMethod) else setError(body.message)
            }
        })
    }

    /** Removes the saved card on the server, then loads the wallet again. */
    fun deletePaymentMethod(paymentMethod: PaymentMethod, context: Context?) {
        webService.deletePaymentMethod(paymentMethod.id).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body() ?: return
                // Reloading the wallet runs the default-card selection in getUserWallet again.
                if (body.status == 200) getUserWallet(context) else setError(body.message)
            }
        })
    }
}
