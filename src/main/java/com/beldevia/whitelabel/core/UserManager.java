/*
 * Keeps the signed-in user's session: the auth token, device token, profile, active rides, app
 * version, geo position and a few flags. Each value is cached in a field and persisted either to
 * SharedPreferences or to a JSON file through StorageService. Most getters read storage lazily
 * while the field is null, and setters update the field and storage together. Logout, account
 * deletion and avatar removal go through the API service taken from the App singleton. Logout
 * clears local state in a fixed order and then notifies registered listeners with codes from
 * States.
 */
package com.beldevia.whitelabel.core;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.models.BaseModel;
import com.beldevia.whitelabel.models.GeoPosition;
import com.beldevia.whitelabel.models.Plan;
import com.beldevia.whitelabel.models.Ride;
import com.beldevia.whitelabel.models.User;
import com.beldevia.whitelabel.models.Version;
import com.beldevia.whitelabel.network.SuccessCallback;
import com.beldevia.whitelabel.network.BeldeviaAPI;
import com.beldevia.whitelabel.network.BeldeviaClient;
import com.beldevia.whitelabel.util.Util;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class UserManager {

    /**
     * Fetched from the App singleton in the constructor, so App must be set up before this class
     * is created.
     */
    private final BeldeviaAPI webService;
    private final StorageService storageService;
    /**
     * Iterated directly by the notify methods. If a listener adds or removes listeners from inside
     * a callback, the ArrayList iterator throws ConcurrentModificationException.
     */
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private List<Plan> planList;
    private String token;
    private String deviceToken;
    private String email;
    private String id;
    private String name;
    private String regionUrl;
    private String avatarUrl;
    private Ride activeRide;
    private Ride[] activeRides;
    private User profile;
    private GeoPosition geoPosition;
    /**
     * Default brand color, used until setPrimaryColor supplies one.
     */
    private int primaryColor = Color.parseColor("#5ac035");
    private boolean shouldCallMe = true;
    private Version version;

    @Inject
    public UserManager(StorageService storageService) {
        this.storageService = storageService;
        this.webService = App.Companion.getInstance().getWebService();
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    public void setPlanList(List<Plan> planList) {
        this.planList = planList;
    }

    public void setToken(String token) {
        // The token is stored and returned already wrapped, so "abc" becomes "beldevia <abc>".
        // Passing a getToken result back in would wrap it twice.
        token = "beldevia <" + token + ">";

        // apply writes asynchronously. The field is set as well, so later getToken calls don't
        // depend on the write having finished.
        storageService.getPreferences().edit()
                .putString("user_token", token).apply();
        this.token = token;
    }


    /**
     * Reads the stored token only while the field is null. The field stays null if nothing was
     * ever saved or after clearCachedUser(true), and every call then re-reads preferences.
     */
    public String getToken() {
        if (token == null) {
            token = storageService.getPreferences().getString("user_token", null);
            Timber.i(" ****Token got from shp");
            Timber.e(" ****Token got from shp");
        }
        Timber.i(" ****Token");
        Timber.e(" ****Token");
        return token;
    }

    public void setGooglePayDefault(boolean is_google_pay_default) {
        storageService.getPreferences().edit()
                .putBoolean("is_google_pay_default", is_google_pay_default).apply();
    }

    public boolean getIsGooglePayDefault() {
        return storageService.getPreferences().getBoolean("is_google_pay_default", false);
    }

    public String getDeviceToken() {
        // The key is spelled "devise_token" in both the getter and the setter. Changing one
        // without the other loses the saved token.
        if (deviceToken == null)
            deviceToken = storageService.getPreferences().getString("devise_token", null);
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        storageService.getPreferences().edit()
                .putString("devise_token", deviceToken).apply();
    }

    public void saveFeedback(String rideId, int status) {
        // The ride id and status go through one editor, so they are committed together.
        storageService.getPreferences().edit()
                .putString("last_ride_id", rideId)
                .putInt("last_ride_status", status)
                .apply();
    }

    public String getLastRideId() {
        return storageService.getPreferences()
                .getString("last_ride_id", null);
    }

    /**
     * Returns 0 when no feedback has been saved.
     */
    public int getLastRideStatus() {
        return storageService.getPreferences()
                .getInt("last_ride_status", 0);
    }

    public String getEmail() {
        if (this.email == null) {
            email = storageService.getPreferences().getString("user_email", null);
        }
        return email;
    }

    /**
     * This and isHaveToken run the same test: whether a token is present in memory or in
     * preferences. The token itself is not validated.
     */
    public boolean isAuthenticated() {
        return getToken() != null;
    }

    public boolean isHaveToken() {
        return getToken() != null;
    }


    /**
     * Removes the cached profile keys and profile.json. With clearToken set, it also drops the
     * token and sets "user_logged_out". Of the in-memory fields, only token is reset here; logout
     * calls resetUser for the rest when a token existed.
     */
    public void clearCachedUser(boolean clearToken) {
        SharedPreferences.Editor edit = storageService.getPreferences().edit()
                .remove("user_id")
                .remove("user_name")
                .remove("user_email")
                .remove("user_password_hash")
                .remove("user_has_avatar")
                .remove("user_avatar_url");

        if (clearToken) {
            edit.putBoolean("user_logged_out", true);
            edit.remove("user_token");
            token = null;
        }
        storageService.deleteFile("profile.json");

        // The preference removals take effect only at this apply, after profile.json has already
        // been deleted.
        edit.apply();
    }

    /**
     * Restores the identity fields from preferences when "user_id" is saved. Otherwise it tries
     * migrateUser and clears the fields if that leaves no token.
     */
    private void loadCachedUser() {
        SharedPreferences pref = storageService.getPreferences();
        id = pref.getString("user_id", null);
        if (id != null) {
            name = pref.getString("user_name", "");
            email = pref.getString("user_email", "");
            avatarUrl = pref.getString("user_avatar_url", null);
        } else {
            if (!migrateUser()) {
                resetUser();
            }
        }
    }

    private void resetUser() {
        id = null;
        name = null;
        email = null;
        avatarUrl = null;
        profile = null;
    }

    /**
     * Parsed from profile.json on first access. Gson returns null for null input, so while no file
     * text exists the result is null and the read is retried on each call.
     */
    public User getProfile() {
        if (profile == null) {
            profile = App.Companion.getInstance().getDefaultGson().fromJson(
                    storageService.readText("profile.json"), User.class);
        }
        return profile;
    }

    /**
     * Moves a user stored as JSON under the legacy "user" key into the current keys via setUser.
     * Parse errors are swallowed and the key is removed in every case, so migration is attempted
     * only once. The return value reports whether a token exists, not whether a user was migrated.
     */
    private boolean migrateUser() {
        SharedPreferences prefs = storageService.getPreferences();
        String userJson = prefs.getString("user", null);
        if (userJson != null) {
            try {
                User user = App.Companion.getInstance().getDefaultGson().fromJson(userJson, User.class);
                if (user != null && user.getId() != null) {
                    setUser(user);
                }
            } catch (Exception exception) {
            }
        }
        prefs.edit().remove("user").apply();
        return token != null;
    }

    /**
     * avatarUrl is not taken from the user, so the field's current value, possibly null, is what
     * gets saved. Removing "user_logged_out" undoes the flag set by clearCachedUser(true). The
     * profile is written with the client's base Gson but read in getProfile with the app's default
     * Gson, so both must agree on the format.
     */
    public void setUser(User user) {
        profile = user;
        id = user.getId();
        name = user.getFirstName();
        email = user.getEmail();

        storageService.getPreferences().edit()
                .remove("user_id").putString("user_id", id)
                .remove("user_name").putString("user_name", name)
                .remove("user_email").putString("user_email", email)
                .remove("user_avatar_url").putString("user_avatar_url", avatarUrl)
                .remove("user_logged_out")
                .apply();

        storageService.remove("profile.json");
        storageService.writeText("profile.json",
                BeldeviaClient.Companion.getBaseGson().toJson(user));
    }

    /**
     * Replaces the cached ride and its file together; getRide and loadRide read this file back.
     */
    public void setRide(Ride ride) {
        activeRide = ride;
        storageService.writeText("active_ride.json",
                BeldeviaClient.Companion.getBaseGson().toJson(ride));
    }

    public void setRides(Ride[] activeRides) {
        this.activeRides = activeRides;
        storageService.writeText("active_rides.json",
                BeldeviaClient.Companion.getBaseGson().toJson(activeRides));
    }

    public void saveDistance(float distance) {
        storageService.getPreferences()
                .edit()
                .putFloat("extra_distance", distance)
                .apply();
    }

    public float getDistance() {
        return storageService.getPreferences()
                .getFloat("extra_distance", 0);
    }

    public void removeDistance() {
        storageService.getPreferences()
                .edit()
                .remove("extra_distance")
                .apply();
    }

    /**
     * Unlike getRide, this always re-reads the file and overwrites the cached ride, even when one
     * is already held.
     */
    public Ride loadRide() {
        activeRide = App.Companion.getInstance().getDefaultGson().fromJson(
                storageService.readText("active_ride.json"), Ride.class);
        return activeRide;
    }

    public Ride getRide() {
        if (activeRide == null) {
            activeRide = App.Companion.getInstance().getDefaultGson().fromJson(
                    storageService.readText("active_ride.json"), Ride.class);
        }
        return activeRide;
    }

    /**
     * Loaded lazily like getRide, so a null result is retried on the next call.
     */
    public Ride[] getRides() {
        if (activeRides == null) {
            activeRides = App.Companion.getInstance().getDefaultGson().fromJson(
                    storageService.readText("active_rides.json"), Ride[].class);
        }
        return activeRides;
    }

    /**
     * Clears only the single active ride and the geo position. The rides array and
     * active_rides.json are left in place.
     */
    public void endRide() {
        activeRide = null;
        geoPosition = null;
        storageService.deleteFile("active_ride.json");
        storageService.deleteFile("geoPosition.json");
    }

    /**
     * Requires a loadable profile, because its id is read before the request is sent. logout runs
     * inside onResponse, so local data is cleared only after the server answers.
     */
    public void deleteAccount() {
        if (isAuthenticated()) {
            webService.deleteAccount(getProfile().getId()).enqueue(
                    new SuccessCallback<BaseModel>() {
                        @Override
                        public void onResponse(
                                Call<BaseModel> call,
                                Response<BaseModel> response) {
                            UserManager.this.logout();
                        }
                    }
            );
        }
    }

    /**
     * Sends the request only when a token exists. The local avatar fields stay unchanged whatever
     * the response.
     */
    public void removeAvatar() {
        if (isAuthenticated()) {
            webService.deleteAvatar().enqueue(
                    new SuccessCallback<BaseModel>() {
                        @Override
                        public void onResponse(Call<BaseModel> call,
                                               Response<BaseModel> response) {}
                    }
            );
        }
    }

    public void logout() {

        // Set on every logout, whether or not a token existed.
        storageService.setBoolean("open_introduction", true);

        // This check has to come before clearCachedUser, which removes the token. Otherwise
        // neither the server logout nor resetUser would run.
        if (isAuthenticated()) {
            webService.logout().enqueue(
                    new SuccessCallback<BaseModel>() {
                        @Override
                        public void onResponse(
                                Call<BaseModel> call,
                                Response<BaseModel> response) {
                            BaseModel baseModel = response.body();
                        }
                    });

            resetUser();
        }
        Util.Companion.setPrimaryColor("#000000");
        endRide();
        clearCachedUser(true);
        // Listeners are notified last, so they see the fully cleared state when STATE_NONE
        // arrives.
        notifyStateChanged(States.STATE_NONE);
    }

    public void notifyStateChanged(int state) {
        // Listeners are called in the order they were added.
        for (Listener listener : listeners)
            listener.onStateChanged(this, state);
    }

    public void notifyRemoveService() {
        for (Listener listener : listeners)
            listener.removeService();
    }

    /**
     * A null color is ignored. A string that Color.parseColor can't read throws
     * IllegalArgumentException and leaves the current color unchanged.
     */
    public void setPrimaryColor(String color) {
        if (color != null)
            primaryColor = Color.parseColor(color);
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public boolean getShouldCallMe() {
        return shouldCallMe;
    }

    public void setShouldCallMe(boolean shouldCallMe) {
        this.shouldCallMe = shouldCallMe;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public Version getVersion() {
        if (version == null)
            version = App.Companion.getInstance().getDefaultGson().fromJson(
                    storageService.readText("version.json"), Version.class);
        return version;
    }

    /**
     * Read from the "kml_path" preference; a null result is read again on later calls.
     */
    public String getRegionUrl() {
        if (regionUrl == null) {
            regionUrl = storageService.getPreferences().getString("kml_path", null);
        }
        return regionUrl;
    }

    public void setVersion(Version version) {
        this.version = version;
        storageService.writeText("version.json",
                BeldeviaClient.Companion.getBaseGson().toJson(version));
    }

    /**
     * Loaded lazily from geoPosition.json; endRide deletes that file and clears the field.
     */
    public GeoPosition getGeoPosition() {
        if (geoPosition == null)
            geoPosition = App.Companion.getInstance().getDefaultGson().fromJson(
                    storageService.readText("geoPosition.json"), GeoPosition.class);
        return geoPosition;
    }

    public void setGeoPosition(GeoPosition geoPosition) {
        this.geoPosition = geoPosition;
        storageService.writeText("geoPosition.json",
                BeldeviaClient.Companion.getBaseGson().toJson(geoPosition));
    }

    /**
     * Implemented by objects registered with addListener. onStateChanged receives a States code,
     * and removeService is called by notifyRemoveService.
     */
    public interface Listener {
        void onStateChanged(UserManager userManager, int state);

        void removeService();
    }
}
