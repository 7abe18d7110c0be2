/*
 * Fetches report categories and post-ride improvements, sends problem reports, and asks the server
 * to ring a vehicle or mark it missing. Each request is enqueued with a callback built by answer.
 * That callback ignores a response without a body, runs the success lambda on status 200, and
 * otherwise passes an error message to setError. Lists are read from the body's data object
 * through list, so results land in the LiveData fields and outcomes in the inherited state.
 */
package com.beldevia.whitelabel.viewModels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.beldevia.whitelabel.R
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.models.BaseModel
import com.beldevia.whitelabel.models.FeedbackImprovement
import com.beldevia.whitelabel.models.FeedbackReportProblem
import com.beldevia.whitelabel.network.SuccessCallback
import com.google.gson.reflect.TypeToken
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Response

/**
 * Problem reports: the categories to file one under and the report itself, with an optional photo
 * (state 1); the map's vehicle actions ring (state 21) and report missing (state 20); and the
 * improvements offered after a ride.
 */
class ReportViewModel @Inject constructor() : GeneralViewModel() {
    /**
     * Replaced whole on each category answer; an answer without a categories array sets an empty
     * list, never null.
     */
    val problemsItemsData = MutableLiveData<MutableList<FeedbackReportProblem>>()
    /**
     * Written only here; views read it through feedbackImprovements below.
     */
    private val improvements = MutableLiveData<List<FeedbackImprovement>>()
    val feedbackImprovements: LiveData<List<FeedbackImprovement>> get() = improvements

    /** The categories for this kind of report and vehicle type (null: no vehicle). */
    fun reportProblemCategories(reportId: Int, vehicleType: Int?) {
        webService.reportProblemCategories(reportId, vehicleType).enqueue(answer {
            problemsItemsData.value = list(it, "categories")
        })
    }

    /** Sends the report's text parts, and the photo when there is one. */
    fun setFeedback(params: Map<String, RequestBody>, file: File?, context: Context?) {
        // A new map, so adding the photo leaves the caller's map unchanged.
        val parts = HashMap(params)
        if (file != null) parts["photo\"; filename=\"" + file.name] = file.asRequestBody("image/*".toMediaTypeOrNull())
        webService.report(parts).enqueue(answer { setState(States.STATE_ADDED) })
    }

    fun ring(id: String?, latLng: List<Double>, context: Context) {
        webService.ring(id, hashMapOf<String, Any>("location" to latLng)).enqueue(answer(context) { setState(States.STATE_SUCCESSFULLY_RING) })
    }

    fun missing(id: String?, latLng: List<Double>, context: Context) {
        webService.missing(id, hashMapOf<String, Any>("location" to latLng)).enqueue(answer(context) { setState(States.STATE_SUCCESSFULLY_MISSING) })
    }

    fun feedbackImprovements() {
        webService.feedbackImprovements().enqueue(answer { improvements.value = list(it, "improvements") })
    }

    /**
     * Reified so that the TypeToken keeps the element type at each call site; missing data, or a
     * key that holds no array, parses "[]" into an empty list.
     */
    private inline fun <reified T> list(body: BaseModel, key: String): MutableList<T> =
        gson.fromJson(body.data?.optJSONArray(key)?.toString() ?: "[]", object : TypeToken<MutableList<T>>() {}.type)

    /** Runs onOk with a 200 answer, else tells the error (1002005: get closer to the vehicle). */
    private fun answer(context: Context? = null, onOk: (BaseModel) -> Unit) = object : SuccessCallback<BaseModel>() {
        override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
            // Retrofit gives no body for an HTTP error, so such a response ends here with neither
            // a state nor an error set.
            val body = response.body() ?: return
            when {
                body.status == 200 -> onOk(body)
                body.code == "1002005" && context != null -> setError(context.getString(R.string.please_get_closer))
                else -> setError(body.message)
            }
        }
    }
}
