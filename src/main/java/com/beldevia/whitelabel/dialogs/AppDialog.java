/*
 * Gives the app's dialogs shortcuts to the application instance, to showing under a tag, and to
 * screen navigation through the host activity.
 */
package com.beldevia.whitelabel.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.activities.AppActivity;

/**
 * The base of the app's dialogs.
 */
public class AppDialog extends DialogFragment {

    public App getApp() {
        return App.Companion.getInstance();
    }

    public void show(FragmentManager manager) {
        // The tag is the class's simple name, so two dialogs of the same class share a tag.
        show(manager, getClass().getSimpleName());
    }

    /**
     * The dialog must be attached to an AppActivity; otherwise requireActivity or the cast throws.
     */
    public void navigate(Class<?> target, Bundle args) {
        ((AppActivity) requireActivity()).navigate(target, args);
    }
}
