/*
 * All navigation helpers turn a class into an Intent through intentFor. It starts an activity
 * directly, or wraps any other class, by name, in a FragmentHostActivity. One non-cancelable
 * loading dialog is created on first use and reused. Permission prompts keep one callback per kind
 * (location, camera, storage) under its own request code, and onRequestPermissionsResult routes
 * the system's answer back to the latest callback of that kind. onCreate also stores the device's
 * ANDROID_ID in a static field.
 */
package com.beldevia.whitelabel.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.fragments.AppFragment;

/**
 * The base of the app's activities: navigation to activities and to fragments (shown in
 * FragmentHostActivity), the loading dialog and runtime permissions.
 */
public class AppActivity extends AppCompatActivity {
    /**
     * Written by every AppActivity's onCreate; null until the first one has been created.
     */
    public static String ANDROID_ID;

    /**
     * Each kind of permission has its own code, so the answer can find its callback.
     */
    private static final int REQUEST_LOCATION = 7001;
    private static final int REQUEST_CAMERA = 7002;
    private static final int REQUEST_STORAGE = 7003;

    private Dialog loadingDialog;
    /**
     * Only the latest callback of each kind is kept; a second prompt of the same kind before the
     * answer replaces the first, which is then never called.
     */
    private PermissionCallback locationCallback;
    private PermissionCallback cameraCallback;
    private PermissionCallback storageCallback;

    /** The answer to a permission request: granted, and whether the system can still ask. */
    public interface PermissionCallback {
        void onResult(boolean granted, boolean canAskAgain);
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public App getApp() {
        return (App) getApplication();
    }

    /** An activity class is started; a fragment class is shown in a FragmentHostActivity. */
    public void navigate(Class<?> target) {
        navigate(target, null);
    }

    public void navigate(Class<?> target, Bundle args) {
        startActivity(intentFor(this, target, args));
    }

    public void navigate(Intent intent) {
        startActivity(intent);
    }

    public void navigateForResult(Class<?> target, Bundle args, Bundle options, int requestCode) {
        // options go to startActivityForResult as activity options; args become extras, or the
        // fragment's arguments.
        startActivityForResult(intentFor(this, target, args), requestCode, options);
    }

    /** Shows target in place of this screen. */
    public void navigateRoot(Class<?> target) {
        // Starts the target before finishing, so the new screen takes this one's place in the back
        // stack.
        navigate(target);
        finish();
    }

    public void navigateBack() {
        // Goes through the dispatcher, so registered back callbacks such as FragmentHostActivity's
        // run instead of a plain finish.
        getOnBackPressedDispatcher().onBackPressed();
    }

    /** Back to the home screen, closing what is above it. */
    public void navigateHome() {
        // If a HomeActivity is already in the task, CLEAR_TOP closes the activities above it and
        // SINGLE_TOP hands this intent to that instance instead of creating a new one.
        startActivity(new Intent(this, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    /** Closes this screen, handing resultCode back to the one that opened it. */
    public void navigateHomeReturn(int resultCode) {
        // Set before finish so the opener's onActivityResult receives resultCode; this only
        // matters when this screen was started for a result.
        setResult(resultCode);
        finish();
    }

    public static Intent intentFor(android.content.Context context, Class<?> target, Bundle args) {
        Intent intent;
        // Any Activity subclass is started directly. Every other class is instantiated by
        // FragmentHostActivity from its name as a fragment, with args carried as a nested bundle
        // that becomes the fragment's arguments.
        if (Activity.class.isAssignableFrom(target)) {
            intent = new Intent(context, target);
            // Null args add no extras.
            if (args != null) intent.putExtras(args);
        } else {
            intent = new Intent(context, FragmentHostActivity.class)
                    .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, target.getName())
                    .putExtra(FragmentHostActivity.EXTRA_ARGS, args);
        }
        return intent;
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        // Not shown once the activity is finishing, when its window may already be going away.
        if (!isFinishing()) loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing if the dialog was never created.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /** A request could not reach the server: the fragments shown are told. */
    public void onInternetUnavailable() {
        // Only fragments held directly by this activity's fragment manager are told; child
        // fragments and fragments that are not AppFragments are not.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppFragment) ((AppFragment) fragment).onInternetUnavailable();
        }
    }

    public void promptLocationPermissions(PermissionCallback callback) {
        locationCallback = callback;
        prompt(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION, callback);
    }

    public void promptCameraPermissions(PermissionCallback callback) {
        cameraCallback = callback;
        prompt(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA, callback);
    }

    public void promptExternalStoragePermissions(PermissionCallback callback) {
        storageCallback = callback;
        prompt(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE, callback);
    }

    private void prompt(String[] permissions, int requestCode, PermissionCallback callback) {
        // If any one of the permissions is already granted, the callback gets (true, true) at once
        // and no request is made; e.g. with coarse location granted but fine location not,
        // location counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onResult(true, true);
                return;
            }
        }
        // Otherwise the system asks for all of them, and the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other code, e.g. a fragment's own request, finds no callback and is ignored.
        PermissionCallback callback = requestCode == REQUEST_LOCATION ? locationCallback
                : requestCode == REQUEST_CAMERA ? cameraCallback
                : requestCode == REQUEST_STORAGE ? storageCallback : null;
        if (callback == null) return;
        boolean granted = false;
        // Granted if at least one permission in the answer was granted; an empty grantResults, as
        // for an interrupted request, gives false.
        for (int result : grantResults) granted |= result == PackageManager.PERMISSION_GRANTED;
        // Only the first permission is checked; after a refusal, false means the system will not
        // show its dialog again.
        boolean canAskAgain = permissions.length > 0
                && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
        callback.onResult(granted, canAskAgain);
    }
}
