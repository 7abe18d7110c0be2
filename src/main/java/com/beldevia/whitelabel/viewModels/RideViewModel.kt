/*
 * Runs the ride lifecycle against the backend: starting single or group rides, reserving,
 * cancelling, unlocking, pausing, restarting, ending, uploading a ride photo, sending feedback and
 * paging ride history. Each action builds a parameter map, enqueues a webService call with a
 * SuccessCallback, and reports the result through the inherited setState and setError or through
 * one of the SingleLiveEvent fields. Started rides are not returned but written into App's
 * userManager. startRide first waits for the Google Pay readiness task, then passes the finished
 * map to startSingleRide or startGroupRide. getImageFile and removeLastRidePhoto use the same
 * filename rule over the app's files directory.
 */
package com.beldevia.whitelabel.viewModels

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.tasks.Task
import com.google.gson.reflect.TypeToken
import com.beldevia.whitelabel.App
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.SingleLiveEvent
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.data.EndType
import com.beldevia.whitelabel.data.RideType
import com.beldevia.whitelabel.models.BaseModel
import com.beldevia.whitelabel.models.ErrorModel
import com.beldevia.whitelabel.models.ReservationModel
import com.beldevia.whitelabel.models.Ride
import com.beldevia.whitelabel.models.UploadRideImageModel
import com.beldevia.whitelabel.models.WrongZoneErrorModel
import com.beldevia.whitelabel.network.SuccessCallback
import com.beldevia.whitelabel.util.GooglePayUtils
import com.beldevia.whitelabel.util.Util
import java.io.File
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONException
import retrofit2.Call
import retrofit2.Response

/**
 * Singleton scope gives one instance per injector component, so the event fields and the inherited
 * paging state are shared by everything that injects this view model.
 */
@Singleton
class RideViewModel @Inject constructor() : GeneralViewModel() {
    /**
     * Set only by getReserveCount, from the parsed response data.
     */
    val reserveCount = SingleLiveEvent<ReservationModel>()
    /**
     * Set only by getRideById after the ride JSON parses.
     */
    val currentRide = SingleLiveEvent<Ride>()
    /**
     * Posted by endRide, with postValue, only for the wrong-zone code 1002015, so the UI gets the
     * extra code as well as the message.
     */
    val extrachargeErrorMessage = SingleLiveEvent<WrongZoneErrorModel>()
    /**
     * Carries the server text next to the payment, balance and card states, so a screen can show
     * the message that belongs to the state it reacts to.
     */
    val errorMessage = SingleLiveEvent<String>()
    val uploadedImageURL = SingleLiveEvent<UploadRideImageModel>()
    /**
     * Compose state that starts false; composables that read it recompose when it changes.
     */
    val shouldShowDialog: MutableState<Boolean> = mutableStateOf(false)

    /**
     * vehicleCode and unlockByCode are always sent, startLocation only when the list is non-null
     * and non-empty, and groupId only for group rides. No request goes out until the readiness
     * task finishes.
     */
    fun startRide(
        context: Context,
        vehicleCode: String,
        location: List<Double>?,
        unlockByCode: Boolean,
        rideType: RideType,
        groupId: String = "",
    ) {
        // try to start ride
        val gPayUtils = GooglePayUtils(context)
        val params = hashMapOf<String, Any>()
        params["vehicleCode"] = vehicleCode
        if (!location.isNullOrEmpty()) {
            params["startLocation"] = location
        }
        params["unlockByCode"] = unlockByCode
        // The ride start waits for the payment readiness check so that hasMobilePayment is in
        // params before the request; on failure only the failure listener runs, and sends false.
        gPayUtils.isReadyToPay()!!
            .addOnCompleteListener { task: Task<Boolean> ->
                if (!task.isSuccessful) return@addOnCompleteListener
                // task.result is the readiness flag, so on success the server gets true or false
                // as reported by Google Pay.
                params["hasMobilePayment"] = task.result
                when (rideType) {
                    RideType.SINGLE_RIDE -> {
                        startSingleRide(context, params)
                    }

                    RideType.GROUP_RIDE -> {
                        // groupId goes into the map only on this branch, so with the default "" a
                        // group start still sends the key.
                        params["groupId"] = groupId
                        startGroupRide(context, params)
                    }
                }
            }.addOnFailureListener {
                // This branch runs only when the readiness task fails, and it still starts the
                // ride, reporting no mobile payment.
                params["hasMobilePayment"] = false
                when (rideType) {
                    RideType.SINGLE_RIDE -> {
                        startSingleRide(context, params)
                    }

                    RideType.GROUP_RIDE -> {
                        params["groupId"] = groupId
                        startGroupRide(context, params)
                    }
                }

            }

    }

    /**
     * Posts the start request and turns the response into a userManager.ride update plus a state,
     * or into an error or error state.
     */
    private fun startSingleRide(
        context: Context,
        params: HashMap<String, Any>
    ) {
        webService.startRide(params).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                // A response without a body returns here, with no state and no error.
                val model = response.body() ?: return
                if (model.status == 200) {
                    // A 200 with no data counts as a failure, so the UI sees the error and never
                    // STATE_ADDED.
                    if (model.data == null) {
                        setError("Ride not found")
                        return
                    }
                    // getJSONObject throws when "ride" is missing. The catch only prints it, so
                    // userManager.ride keeps its old value while STATE_ADDED is still set below.
                    try {
                        val ride = gson.fromJson(
                            model.data!!.getJSONObject("ride").toString(),
                            Ride::class.java
                        )
                        App.getInstance().userManager.ride = ride
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    setState(States.STATE_ADDED)
                } else if (model.code != null && model.code!!.isNotEmpty()) {
                // Each known code maps to a UI outcome, for example "1005001" puts the server
                // message in errorMessage and sets STATE_BALANCE_NOT_ENOUGH. "1001690" and
                // "1003001" both set STATE_PLAN_NOT_FOUND after setError. "1002005" swaps in the
                // local please_get_closer text and sets no state.
                when (model.code) {
                    "1000023" -> {
                        errorMessage.value = model.message
                        setState(States.STATE_UNABLE_TO_PROCESS_PAYMENT)
                    }

                    "1001690" -> {
                        setError(model.message)
                        setState(States.STATE_PLAN_NOT_FOUND)
                    }

                    "1002005" -> {
                        setError(context.getString(R.string.please_get_closer))
                    }

                    "1003001" -> {
                        setError(model.message)
                        setState(States.STATE_PLAN_NOT_FOUND)
                    }

                    "1005001" -> {
                        errorMessage.value = model.message
                        setState(States.STATE_BALANCE_NOT_ENOUGH)
                    }

                    "1005002" -> {
                        errorMessage.value = model.message
                        setState(States.STATE_CARD_NOT_ATTACHED)
                    }

                    else -> {
                        setError(model.message)
                    }

                }
            } else setError(model.message)}
        })
    }

    /**
     * Same response handling as startSingleRide, but it calls the group endpoint and stores every
     * returned ride in userManager.rides instead of a single ride.
     */
    private fun startGroupRide(
        context: Context,
        params: HashMap<String, Any>
    ) {
        webService.addGroupRide(params).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    if (model.data == null) {
                        setError("Ride not found")
                        return
                    }
                    try {
                        // The "rides" JSON array is parsed into Array<Ride> through a TypeToken. A
                        // missing key throws JSONException, which is only printed, so STATE_ADDED
                        // is still set.
                        val rides = gson.fromJson(
                            model.data!!.getJSONArray("rides").toString(),
                            object : TypeToken<Array<Ride>>() {}.type
                        ) as Array<Ride>
                        App.getInstance().userManager.rides = rides
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    setState(States.STATE_ADDED)
                } else if (model.code != null && model.code!!.isNotEmpty()) {
                    when (model.code) {
                        "1000023" -> {
                            errorMessage.value = model.message
                            setState(States.STATE_UNABLE_TO_PROCESS_PAYMENT)
                        }

                        "1001690" -> {
                            setError(model.message)
                            setState(States.STATE_PLAN_NOT_FOUND)
                        }

                        "1002005" -> {
                            setError(context.getString(R.string.please_get_closer))
                        }

                        "1003001" -> {
                            setError(model.message)
                            setState(States.STATE_PLAN_NOT_FOUND)
                        }

                        "1005001" -> {
                            errorMessage.value = model.message
                            setState(States.STATE_BALANCE_NOT_ENOUGH)
                        }

                        "1005002" -> {
                            errorMessage.value = model.message
                            setState(States.STATE_CARD_NOT_ATTACHED)
                        }

                        else -> {
                            setError(model.message)
                        }

                    }
                } else setError(model.message)
            }
        })
    }

    /**
     * Reserves the vehicle with id, always sending paid = true in the body.
     */
    fun reserveBike(context: Context, id: String?) {
        val body: MutableMap<String, Any> = HashMap()
        body["paid"] = true
        webService.reserve(id, body).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    setState(States.STATE_ADDED)
                } else if (model.code != null && model.code!!.isNotEmpty()) {
                    // message starts as the server text. Only code 1002005 replaces it, with the
                    // local please_get_closer string.
                    var message = model.message
                    when (model.code) {
                        "1000023" -> {
                            errorMessage.value = model.message
                            setState(States.STATE_UNABLE_TO_PROCESS_PAYMENT)
                        }

                        "1002005" -> {
                            message = context.getString(R.string.please_get_closer)
                        }

                        "1005001" -> {
                            errorMessage.value = message
                            setState(States.STATE_CARD_NOT_ATTACHED)
                        }

                        "1005002" -> {
                            errorMessage.value = message
                            setState(States.STATE_CARD_NOT_ATTACHED)
                        }
                    }
                    // Every coded failure reaches this line, so the branches above that set a
                    // state also raise this error with message.
                    setError(message)
                } else setError(model.message)
            }
        })
    }

    /**
     * On any non-200 status the server message is dropped and replaced by the local cancellation
     * error string.
     */
    fun cancelReservation(context: Context, id: String?) {
        webService.cancelReservation(id).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    setState(States.STATE_RESERVATION_CANCELED)
                } else {
                    setError(context.getString(R.string.cancelation_error_message))
                }
            }
        })
    }

    /**
     * A successful call emits the whole data object, parsed as a ReservationModel, through
     * reserveCount.
     */
    fun getReserveCount(context: Context, id: String?) {
        webService.reserveCount(id).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    reserveCount.value = gson.fromJson(model.data.toString(), ReservationModel::class.java)
                } else {
                    var message = model.message
                    // Code 1002005 gets the same local please_get_closer text used by the start
                    // and reserve flows.
                    if (model.code == "1002005") {
                        message = context.getString(R.string.please_get_closer)
                    }
                    setError(message)
                }
            }
        })
    }

    /**
     * Loads one ride and emits it through currentRide. A 200 without a "ride" object is only
     * printed, with no event and no error.
     */
    fun getRideById(id: String?) {
        webService.getRideById(id).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    try {
                        val ride = gson.fromJson(
                            model.data!!.getJSONObject("ride").toString(),
                            Ride::class.java
                        )
                        Log.v("YYYYY", "${ride.calories} ${ride.distance}")
                        currentRide.value = ride
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    val message = model.message
                    Log.v("YYYYY", "$message")
                    setError(message)
                }
            }
        })
    }

    /**
     * Success sets UNLOCK_RIDE, and any other status sends the server message to setError.
     */
    fun unlock(rideId: String?) {
        webService.unlock(rideId).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    setState(States.UNLOCK_RIDE)
                } else {
                    setError(model.message)
                }
            }
        })
    }

    /**
     * endType picks one of three endpoints by comparing it with the EndType type strings. Any
     * other value builds the map but sends nothing.
     */
    fun endRide(
        endLocation: List<Double>?,
        rideId: String?,
        groupId: String?,
        endRideForce: Boolean,
        imageURL: String?,
        endType: String,
        ride: Ride,
        context: Context
    ) {
        val params = hashMapOf<String, Any>()
        // endLocation is sent only when it holds at least one value.
        if (endLocation != null && endLocation.isNotEmpty()) {
            params["endLocation"] = endLocation
        }
        params["endRideForce"] = endRideForce
        // A missing image URL is sent as an empty string, so the key is always present.
        params["photoUrl"] = imageURL ?: ""
        params["model"] = Util.getDeviceInfo()
        // The single-ride end puts rideId in the call arguments rather than in the body.
        if (endType == EndType.SINGLE_RIDE_END.type) {
            webService.endRide(params, rideId).enqueue(object : SuccessCallback<BaseModel>() {
                public override fun onResponse(
                    call: Call<BaseModel>,
                    response: Response<BaseModel>
                ) {
                    val model = response.body() ?: return
                    if (model.status == 200) {
                        setState(States.STATE_ADDED)
                    } else {
                        val message: String? = model.message
                        // if there are error
                        if (model.code == "1002015") {
                            // The wrong-zone code builds a WrongZoneErrorModel for
                            // extrachargeErrorMessage instead of going to setError, so the UI can
                            // offer the extra-charge choice.
                            val errModel = WrongZoneErrorModel()
                            errModel.errorCode = "1002015"
                            if (model.extra != null) {
                                if (model.extra!!.has("code")) {
                                    try {
                                        // getInt throws JSONException when "code" cannot be read
                                        // as an int. The exception is printed and extraCode keeps
                                        // its default.
                                        errModel.extraCode = model.extra!!.getInt("code")
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            errModel.message = message
                            extrachargeErrorMessage.postValue(errModel)
                        } else {
                            setError(message)
                        }
                    }
                }
            })
        } else if (endType == EndType.GROUP_RIDE_END.type) {
            // The group end sends rideId in the body, together with the ride's calories and
            // distance.
            params["rideId"] = rideId as String
            // A null calories or distance is sent as 0.0f, so both keys are always present.
            params["calories"] = ride.calories ?: 0.0f
            params["distance"] = ride.distance ?: 0.0f
            // The wrong-zone handling below is the same as for a single ride.
            webService.endRide(params).enqueue(object : SuccessCallback<BaseModel>() {
                public override fun onResponse(
                    call: Call<BaseModel>,
                    response: Response<BaseModel>
                ) {
                    val model = response.body() ?: return
                    if (model.status == 200) {
                        setState(States.STATE_ADDED)
                    } else {
                        var message: String? = model.message
                        // if there are error
                        if (model.code == "1002015") {
                            val errModel = WrongZoneErrorModel()
                            errModel.errorCode = "1002015"
                            if (model.extra != null) {
                                if (model.extra!!.has("code")) {
                                    try {
                                        errModel.extraCode = model.extra!!.getInt("code")
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            errModel.message = message
                            extrachargeErrorMessage.postValue(errModel)
                        } else {
                            setError(message)
                        }
                    }
                }
            })
        } else if (endType == EndType.GROUP_RIDE_END_ALL.type) {
            // Ending the whole group sends the same calories and distance fallback, and groupId
            // goes in the call arguments.
            params["calories"] = ride.calories ?: 0.0f
            params["distance"] = ride.distance ?: 0.0f
            // Unlike the other two branches, this one can take its message from
            // extra.errorMessages.
            webService.endAll(params, groupId).enqueue(object : SuccessCallback<BaseModel>() {
                public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                    val model = response.body() ?: return
                    if (model.status == 200) {
                        setState(States.STATE_ADDED)
                    } else {
                        var message: String? = model.message
                        // if there are error
                        if (model.code == "1002015") {
                            val errModel = WrongZoneErrorModel()
                            errModel.errorCode = "1002015"
                            if (model.extra != null) {
                                if (model.extra!!.has("code")) {
                                    try {
                                        errModel.extraCode = model.extra!!.getInt("code")
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // When extra or its errorMessages array is missing, the safe calls
                            // pass null to Gson, which returns null, so data is null and the
                            // server message is kept.
                            val data = gson.fromJson(
                                model.extra?.optJSONArray("errorMessages")?.toString(),
                                object : TypeToken<Array<ErrorModel?>>() {}.type
                            ) as Array<ErrorModel?>?
                            if (data != null && data.isNotEmpty() && data[0] != null && data[0]!!.message != null) {
                                // Only the first entry is used. For errorMessages
                                // [{"message":"A"},{"message":"B"}], the posted message becomes
                                // "A".
                                message = data[0]!!.message
                            }
                            errModel.message = message
                            extrachargeErrorMessage.postValue(errModel)
                        } else {
                            // Non-wrong-zone failures use the same first-entry rule before falling
                            // back to model.message.
                            val data = gson.fromJson(
                                model.extra?.optJSONArray("errorMessages")?.toString(),
                                object : TypeToken<Array<ErrorModel?>>() {}.type
                            ) as Array<ErrorModel?>?
                            var error: String? = null
                            if (data != null && data.isNotEmpty() && data[0] != null && data[0]!!.message != null) {
                                error = data[0]!!.message
                            }
                            if (error == null) {
                                error = message
                            }
                            setError(error)
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns the first file in the app's files directory whose name contains rideId. listFiles
     * gives no fixed order, so when several names match, which one comes back is not fixed.
     */
    fun getImageFile(rideId: String?, context: Context): File? {
        val files = context.filesDir.listFiles()
        return files.firstOrNull { it.name.contains(rideId ?: "") }
    }

    /**
     * Starts the next page only when no load is running and the end of the history has not been
     * reached.
     */
    fun loadMoreRides() {
        if (!isLoading && !hasReachedEnd) {
            setState(States.STATE_LOADING)
            loadRideHistory(false)
        }
    }

    /**
     * Each call takes a new loadingId, which goes to RideHistoryCallback with this view model and
     * the page index it requested.
     */
    override fun loadRideHistory(refresh: Boolean) {
        loadingId++
        val id = loadingId
        // isLoading is set before the request, so loadMoreRides and refresh refuse to start a
        // second load.
        isLoading = true
        // A refresh always asks for page 1. Otherwise the stored index is used, so with index 3
        // the request is rideHistory("3", "10").
        val index = if (refresh) 1 else this.index
        webService.rideHistory(index.toString(), "10")
            .enqueue(RideHistoryCallback(id, this, index))
    }

    /**
     * Returns false without clearing anything when a load is running, so the caller knows the
     * refresh did not start.
     */
    fun refresh(): Boolean {
        if (isLoading) return false
        clear()
        setState(States.STATE_REFRESHING)
        loadRideHistory(true)
        return true
    }

    /**
     * Unlike refresh, this does not check isLoading. It clears and reloads using the stored index,
     * with STATE_LOADING instead of STATE_REFRESHING.
     */
    fun reload() {
        clear()
        setState(States.STATE_LOADING)
        loadRideHistory(false)
    }

    /**
     * A null ride id is sent as "". The improvement list goes as a String array, and star is sent
     * unchanged.
     */
    fun setFeedback(ride: String?, improve: List<String>, star: Int) {
        val params = hashMapOf<String, Any>()
        params["ride"] = ride ?: ""
        val badsJson = JSONArray(improve)
        params["improves"] = improve.toTypedArray<String>()
        params["star"] = star
        webService.setFeedback(params).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    setState(States.STATE_FEEDBACK_SEND)
                } else {
                    setError(model.message)
                }
            }
        })
    }

    private fun makeFile(file: File): RequestBody {
        return file.asRequestBody("image/*".toMediaTypeOrNull())
    }

    /**
     * When file is null the map stays empty and the request is still sent.
     */
    @Throws(IOException::class)
    fun uploadPicture(rideId: String?, file: File?, context: Context) {
        val params: MutableMap<String, RequestBody> = HashMap()
        if (file != null) {
            // The compressed copy from Util.saveBitmapToFile is what gets uploaded, while the part
            // name below uses the original file's lowercased name.
            val f: File = Util.saveBitmapToFile(file, context, 20)
            val fileName: String = file.name.lowercase(Locale.getDefault())
            // The quote characters in the key make it read photo"; filename="name", so the name
            // and the filename travel together in one map key.
            params.put("photo\"; filename=\"$fileName", makeFile(f))
        }
        webService.saveVehiclePhoto(rideId, params).enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    // After a successful upload the returned URL data is emitted, and the local
                    // photo for this ride is deleted so it is not found again.
                    uploadedImageURL.value = gson.fromJson(model.data.toString(), UploadRideImageModel::class.java)
                    removeLastRidePhoto(rideId, context)
                } else {
                    setError(model.message)
                }
            }

            // A transport failure is passed to the base callback and also sent to setError with
            // the throwable's message.
            override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                super.onFailure(call, t)
                setError(t.message)
            }

            // An unsuccessful HTTP response sends its status message to setError after the base
            // handling.
            override fun onFailure(response: Response<BaseModel>) {
                super.onFailure(response)
                setError(response.message())
            }

            override fun onSuccess(response: Response<BaseModel>) {
                super.onSuccess(response)
            }
        })
    }

    /**
     * Uses the same name-contains rule as getImageFile, so it deletes the file that lookup would
     * return. A null listing deletes nothing.
     */
    private fun removeLastRidePhoto(rideId: String?, context: Context) {
        val files = context.filesDir.listFiles()
        files?.firstOrNull { it.name.contains(rideId ?: "") }?.canonicalFile?.delete()
    }

    /**
     * Returns false for a null ride, for a fleet not found in the profile, or when that fleet's
     * enableTakePicture is null.
     */
    fun isTakePicture(ride: Ride?): Boolean {
        if (ride != null) {
            // The flag comes from the rider's profile by the ride's fleet id, not from the ride
            // itself.
            return userManager.profile.getFleetById(ride.fleet)?.enableTakePicture
                ?: false
        }
        return false
    }

    /**
     * The map allows null values, so "location" is always sent, possibly as null.
     */
    fun pauseRide(ride: Ride?, location: List<Double>?) {
        val params = hashMapOf<String, Any?>()
        params["location"] = location
        // A null ride gives a null id to webService. If the service returns no call, nothing is
        // enqueued and no state changes.
        val call = webService.pauseRide(ride?.id, params)
        call?.enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    setState(States.STATE_ADDED)
                } else {
                    setError(model.message)
                }
            }
        })
    }

    /**
     * Mirrors pauseRide against the restart endpoint, and also reports success as STATE_ADDED.
     */
    fun restartRide(ride: Ride?, location: List<Double>?) {
        val params = hashMapOf<String, Any?>()
        params["location"] = location
        val call = webService.restartRide(ride?.id, params)
        call?.enqueue(object : SuccessCallback<BaseModel>() {
            public override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val model = response.body() ?: return
                if (model.status == 200) {
                    setState(States.STATE_ADDED)
                } else {
                    setError(model.message)
                }
            }
        })
    }
}
