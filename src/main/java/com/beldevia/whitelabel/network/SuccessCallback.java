/*
 * Gives Retrofit callbacks one shared reaction to network failure and leaves answers to
 * subclasses.
 */
package com.beldevia.whitelabel.network;

import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.activities.AppActivity;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A callback whose subclasses read the answer in onResponse. A request that cannot reach the
 * server tells the current screen that there is no connection.
 */
public abstract class SuccessCallback<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        AppActivity activity = App.Companion.getInstance().getActivity();
        // Only an IOException counts as a lost connection, and only while a screen is shown; a
        // conversion error or other throwable is ignored here.
        if (t instanceof IOException && activity != null) {
            activity.onInternetUnavailable();
        }
    }

    /**
     * Retrofit never calls these two methods; they are empty hooks that run only when a subclass
     * calls them.
     */
    public void onFailure(Response<T> response) {
    }

    public void onSuccess(Response<T> response) {
    }
}
