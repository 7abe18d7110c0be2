// Stand-in for Rollbar's Android notifier (not served here): reports go to the log.
package com.rollbar.android;

import android.content.Context;
import android.util.Log;

public final class Rollbar {
    private static Rollbar instance;

    public static synchronized Rollbar init(Context context) {
        // Context unused; Rollbar reads the manifest's access token.
        if (instance == null) instance = new Rollbar();
        return instance;
    }

    public static Rollbar instance() {
        return instance;
    }

    public void info(Throwable error) {
        Log.i("Rollbar", String.valueOf(error.getMessage()), error);
    }
}
