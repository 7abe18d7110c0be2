/*
 * Gives screens shared access to the app, to their arguments and to a title resource, and forwards
 * navigation and loading-dialog calls to the host AppActivity. onResume asks a
 * FragmentHostActivity host to show its toolbar for this screen. Subclasses override onBackPressed
 * and onRestart to react when the host passes those events on.
 */
package com.beldevia.whitelabel.fragments;

import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.activities.AppActivity;
import com.beldevia.whitelabel.activities.FragmentHostActivity;

/**
 * The base of the app's screens. A screen is shown in a FragmentHostActivity, which gives it a
 * toolbar titled with its name, and hands it back presses and restarts.
 */
public class AppFragment extends Fragment {
    @StringRes
    private int name;
    protected RecyclerView recyclerView;

    public App getApp() {
        return App.Companion.getInstance();
    }

    public AppActivity getAppActivity() {
        return (AppActivity) getActivity();
    }

    /** The arguments the screen was opened with; empty when none. */
    public Bundle getArgs() {
        Bundle args = getArguments();
        // With no arguments a fresh empty Bundle is returned each time, so values put into it are
        // not kept by the fragment.
        return args != null ? args : new Bundle();
    }

    @StringRes
    public int getName() {
        return name;
    }

    public void setName(@StringRes int name) {
        this.name = name;
        // The activity's title changes right away if the screen is attached; otherwise only the
        // field is kept, for later reads through getName.
        if (getActivity() != null) getActivity().setTitle(name);
    }

    public boolean isToolbarEnabled() {
        return true;
    }

    /** True when the screen handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    /** The activity came back to the front. */
    public void onRestart() {
    }

    public void onInternetUnavailable() {
        // Losing the connection by default just hides the loading dialog, so the spinner of an
        // unfinished request does not stay up.
        dismissLoadingDialog();
    }

    public boolean isAlive() {
        // False whenever UI work would be pointless: the screen is not added, is being removed,
        // has no activity, or its activity is finishing.
        return isAdded() && !isRemoving() && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentHostActivity) {
            ((FragmentHostActivity) getActivity()).showToolbar(this);
        }
    }

    public void navigate(Class<?> target) {
        getAppActivity().navigate(target);
    }

    public void navigate(Class<?> target, Bundle args) {
        getAppActivity().navigate(target, args);
    }

    /** The result comes back to this screen's onActivityResult. */
    public void navigateForResult(Class<?> target, Bundle args, int requestCode) {
        // requireContext throws if the screen is detached. The request code comes back with the
        // result, so several requests can be told apart.
        startActivityForResult(AppActivity.intentFor(requireContext(), target, args), requestCode);
    }

    public void navigateRoot(Class<?> target) {
        getAppActivity().navigateRoot(target);
    }

    public void navigateBack() {
        getAppActivity().navigateBack();
    }

    public void navigateHome() {
        getAppActivity().navigateHome();
    }

    public void showLoadingDialog() {
        // Null-checked, so a detached screen makes this a no-op.
        if (getAppActivity() != null) getAppActivity().showLoadingDialog();
    }

    public void dismissLoadingDialog() {
        if (getAppActivity() != null) getAppActivity().dismissLoadingDialog();
    }
}
