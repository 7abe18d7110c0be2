/*
 * Wraps one private SharedPreferences file with typed getters and setters, and reads, writes and
 * deletes UTF-8 text files in the app's files folder. Every setter saves with apply. The last
 * location is kept in the preferences as one comma-joined string.
 */
package com.beldevia.whitelabel.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * The app's preferences and its JSON files in the files folder.
 */
public class StorageService {
    private static final String LAST_LOCATION = "last_location";
    private final Context context;
    private final SharedPreferences preferences;

    @Inject
    public StorageService(Context context) {
        // The application context is kept so the service holds no activity.
        this.context = context.getApplicationContext();
        // packageName_preferences is the file name Android's default preferences use, so both read
        // and write the same values.
        this.preferences = this.context.getSharedPreferences(
                this.context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void setFloat(String key, Float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * The text of a file in the files folder, or null when there is none.
     */
    public String readText(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // A missing file and a failed read both give null, so callers cannot tell them apart.
        if (!file.exists()) return null;
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void writeText(String fileName, String text) {
        try {
            // Files.write with no options creates the file or truncates an existing one. A failure
            // is only printed, and the caller gets no signal.
            Files.write(new File(context.getFilesDir(), fileName).toPath(),
                    text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deleteFile(String fileName) {
        // The boolean result is ignored, and deleting a missing file does nothing.
        new File(context.getFilesDir(), fileName).delete();
    }

    /**
     * The last device location seen, [latitude, longitude], or null.
     */
    public List<Double> getLastLocation() {
        String value = preferences.getString(LAST_LOCATION, null);
        if (value == null) return null;
        // "30.04,31.23" splits into [30.04, 31.23]: parts[0] is latitude and parts[1] is
        // longitude.
        String[] parts = value.split(",");
        return Arrays.asList(Double.valueOf(parts[0]), Double.valueOf(parts[1]));
    }

    public void setLastLocation(List<Double> location) {
        // The doubles are joined in their default toString form, which getLastLocation parses
        // back.
        setString(LAST_LOCATION, location.get(0) + "," + location.get(1));
    }
}
