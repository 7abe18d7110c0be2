// Stand-in for Google Pay's PaymentsClient (see Wallet.java): answers "not ready" unless a test sets readyToPay.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PaymentsClient {
    /** Only a test's own call may set this. */
    public static boolean readyToPay = false;

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Ignores the request, which Google Pay checks; answers from the flag.
        return Tasks.forResult(readyToPay);
    }

    /** The payment sheet's answer: it fails while not ready to pay. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return readyToPay ? Tasks.forResult(new PaymentData("{}"))
                : Tasks.forException(new IllegalStateException("Google Pay is not ready"));
    }
}
