/*
 * Loads the public fleet list from the server once per call and publishes it through
 * publicFleetItemsData. Progress goes through the shared state stream, and failures also send a
 * message. A screen watches the state and reads the list when the state is finished.
 */
package com.beldevia.whitelabel.viewModels

import androidx.lifecycle.MutableLiveData
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.models.BaseModel
import com.beldevia.whitelabel.models.PublicFleetModel
import com.beldevia.whitelabel.network.SuccessCallback
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Response

/**
 * The public fleets: state 9 while loading, 12 when loaded, 10 when the load failed.
 */
class CompanyViewModel : GeneralViewModel() {
    val publicFleetItemsData = MutableLiveData<List<PublicFleetModel>>()

    /**
     * True after any successful load, even one that returned an empty list.
     */
    fun hasData() = publicFleetItemsData.value != null

    fun getPublicFleets() {
        setState(States.STATE_LOADING)
        webService.publicFleets.enqueue(object : SuccessCallback<BaseModel>() {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                val body = response.body()
                // A missing body or a status other than 200 counts as a failure. The message is
                // the server's when present, else the HTTP response's.
                if (body == null || body.status != 200) {
                    setState(States.STATE_ERROR)
                    setError(body?.message ?: response.message())
                    return
                }
                // A missing data object or fleets key parses as an empty list rather than null.
                publicFleetItemsData.value = gson.fromJson(body.data?.optJSONArray("fleets")?.toString() ?: "[]",
                    object : TypeToken<List<PublicFleetModel>>() {}.type)
                // The list is set before the finished state, so an observer of the state already
                // finds it.
                setState(States.STATE_FINISHED)
            }

            override fun onFailure(call: Call<BaseModel>, t: Throwable) {
                // SuccessCallback's own failure handling runs first, then the error state.
                super.onFailure(call, t)
                setState(States.STATE_ERROR)
            }
        })
    }
}
