/*
 * Sends the app's payment requests through one shared path and turns each successful answer into a
 * state, a one-time payment for Google Pay, or a gateway URL. A status other than 200 becomes an
 * error message. Screens observe state, errorMessages, onetimePaymentData and mercadoRedirectUrl
 * to continue the flow.
 */
package com.beldevia.whitelabel.viewModels

import com.beldevia.whitelabel.core.SingleLiveEvent
import com.beldevia.whitelabel.core.States
import com.beldevia.whitelabel.models.BaseModel
import com.beldevia.whitelabel.models.OnetimePayment
import com.beldevia.whitelabel.network.SuccessCallback
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * Payments: a top-up or a ride pass charged to a saved card (state 28 / 1), a one-time payment
 * to pay with Google Pay (onetimePaymentData), the payment page of a gateway-15 card
 * (mercadoRedirectUrl), and the auto-reload switch (state 34).
 */
class PaymentViewModel : GeneralViewModel() {
    /**
     * Posted when a one-time top-up or pass answer has been parsed.
     */
    val onetimePaymentData = SingleLiveEvent<OnetimePayment>()
    /**
     * Posted with the payment page URL that a gateway-15 card must open.
     */
    val mercadoRedirectUrl = SingleLiveEvent<String>()

    /**
     * A null paymentMethodId is still sent, as a null value in the map.
     */
    fun buyBalance(balanceId: String, paymentMethodId: String?) =
        send(webService.buyBalance(mapOf("balanceId" to balanceId, "paymentMethodId" to paymentMethodId))) { setState(States.STATE_BALANCE_ADDED) }

    /** paymentType 0 is a saved card; autoRenew buys the pass again when it runs out. */
    fun buyPlan(planId: String, paymentMethodId: String, paymentType: Int, autoRenew: Boolean) =
        send(webService.buyPlan(planId, mapOf("paymentMethodId" to paymentMethodId, "paymentType" to paymentType, "autoRenew" to autoRenew))) {
            setState(States.STATE_ADDED)
        }

    /**
     * On success, the answer's data is parsed into an OnetimePayment and posted.
     */
    fun buyBalanceOneTime(balanceId: String) =
        send(webService.buyBalanceOneTime(mapOf("balanceId" to balanceId))) { onetimePayment(it) }

    fun buyPlanOneTime(planId: String) = send(webService.buyPlanOneTime(planId)) { onetimePayment(it) }

    fun getMercadoCCVUrl4Balance(bindingId: String?, balanceId: String) =
        send(webService.getMercadoCCVUrl4Balance(mapOf("bindingId" to bindingId, "balanceId" to balanceId))) {
            // getString throws JSONException when the data has no "url". Null data posts null.
            mercadoRedirectUrl.value = it?.getString("url")
        }

    fun getMercadoCCVUrl4Plan(bindingId: String?, planId: String) =
        send(webService.getMercadoCCVUrl4Plan(planId, mapOf("bindingId" to bindingId))) {
            mercadoRedirectUrl.value = it?.getString("url")
        }

    fun changeReload() = send(webService.changeReload()) { setState(States.STATE_RELOAD_CHANGE) }

    private fun onetimePayment(data: JSONObject?) {
        onetimePaymentData.value = gson.fromJson(data.toString(), OnetimePayment::class.java)
    }

    /**
     * Every payment call shares this path. Network failures get only SuccessCallback's handling.
     */
    private fun send(call: Call<BaseModel>, done: (JSONObject?) -> Unit) {
        call.enqueue(object : SuccessCallback<BaseModel>() {
            override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
                // An answer without a body is dropped, with no state and no error posted.
                val body = response.body() ?: return
                // Status 200 hands the data object to done; any other status posts the server's
                // message as an error.
                if (body.status == 200) done(body.data) else setError(body.message)
            }
        })
    }
}
