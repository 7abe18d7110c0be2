// Stand-in for Firebase Remote Config (not served here): no values are ever fetched, so
// fetchAndActivate answers that nothing new was activated and the defaults stand.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public boolean getBoolean(String key) {
        // Always false; Firebase gives the key's value, false only when unset.
        return false;
    }
}
