/*
 * Handles one answer to a ride-history page request made by RideViewModel and keeps that view
 * model's paging fields in step. loadingId filters out stale answers and isLoading is cleared.
 * index advances to the next page, and hasReachedEnd is set when a page comes back empty.
 */
package com.beldevia.whitelabel.viewModels

import com.beldevia.whitelabel.core.LiveDataManager
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.models.BaseModel
import com.beldevia.whitelabel.models.RideHistory
import com.beldevia.whitelabel.network.SuccessCallback
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Response

/**
 * Takes one page of ride history for request id asking for page index (pages count from 1; a
 * reload asks for page 0, which the server answers as the first). An answer to an older request
 * is dropped; an empty page marks the end; the first page replaces the list.
 */
class RideHistoryCallback(
    private val id: Int,
    private val viewModel: RideViewModel,
    private val index: Int
) : SuccessCallback<BaseModel>() {

    override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
        // A newer request has changed loadingId, so this answer must not touch the list or the
        // loading flag.
        if (id != viewModel.loadingId) return
        viewModel.isLoading = false
        val body = response.body() ?: return
        if (body.status != 200) {
            viewModel.setError(body.message)
            return
        }
        val rides: List<RideHistory> = body.data?.optJSONArray("rides")?.let {
            viewModel.gson.fromJson(it.toString(), object : TypeToken<List<RideHistory>>() {}.type)
        } ?: listOf()
        if (rides.isEmpty()) {
            viewModel.hasReachedEnd = true
            viewModel.setState(States.STATE_REACHED_END)
        } else {
            // The next page to ask for: index 0 or 1 gives 2, and index 2 gives 3.
            viewModel.index = maxOf(index, 1) + 1
            viewModel.setState(States.STATE_FINISHED)
        }
        // Posted even for an empty page; the flag is true for index 0 or 1.
        viewModel.items.value = LiveDataManager(rides, index <= 1)
    }

    override fun onFailure(call: Call<BaseModel>, t: Throwable) {
        super.onFailure(call, t)
        // A stale failure leaves the newer request's loading flag alone.
        if (id == viewModel.loadingId) viewModel.isLoading = false
    }
}
