// Stand-in for Google Pay's AutoResolveHelper (see Wallet.java). The payment sheet it would open
// needs Google Play services, which are absent here: nothing opens and no result comes back.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
    }

    public static Status getStatusFromIntent(Intent data) {
        // Always null, unlike Google Pay's, which reads the intent's Status.
        return null;
    }
}
