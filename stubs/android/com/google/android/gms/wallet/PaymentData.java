// Stand-in for Google Pay's PaymentData (see Wallet.java): the sheet's answer, carried in the
// result intent as JSON.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        // Reads a JSON string extra; Google Pay's reads a parcelable one.
        String json = data == null ? null : data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
