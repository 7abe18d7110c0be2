/*
 * Builds one Google Pay client per instance, in the test environment, and asks it whether the
 * device can pay with a card. The answer arrives later through the returned Task.
 */
package com.beldevia.whitelabel.util

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import org.json.JSONArray
import org.json.JSONObject

/**
 * Asks Google Pay whether this device can pay with a card.
 */
class GooglePayUtils(context: Context) {
    private val paymentsClient = Wallet.getPaymentsClient(
        context,
        Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build()
    )

    /**
     * The payment method allows only MASTERCARD and VISA cards, with the PAN_ONLY or
     * CRYPTOGRAM_3DS auth methods. The Task completes with true or false, so callers add a
     * listener.
     */
    fun isReadyToPay(): Task<Boolean>? {
        val cardPaymentMethod = JSONObject()
            .put("type", "CARD")
            .put(
                "parameters", JSONObject()
                    .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
                    .put("allowedCardNetworks", JSONArray(listOf("MASTERCARD", "VISA")))
            )
        // apiVersion 2 with minor 0 is the request format whose keys this JSON uses.
        val request = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
        return paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(request.toString()))
    }
}
