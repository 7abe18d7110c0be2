/*
 * Stores app settings (chosen language, last saved location, unit of measure, location toggle and
 * cached map zones) through a StorageService, each under its own key. Several string settings use
 * a single space as the "not set" default, so getters can tell an absent value from a real one and
 * fall back. On first use, the language getter picks and saves a default based on the device; when
 * a user token exists, it also reports that choice to the server. The location toggle is read once
 * at construction and kept in a field that the setter updates along with storage.
 */
package com.beldevia.whitelabel.core;

import com.google.gson.Gson;
import com.beldevia.whitelabel.App;
import com.beldevia.whitelabel.models.BaseModel;
import com.beldevia.whitelabel.models.CachedMapZonesModel;
import com.beldevia.whitelabel.models.MapZoneModel;
import com.beldevia.whitelabel.network.SuccessCallback;
import com.beldevia.whitelabel.network.BeldeviaAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SettingsManager {
    private static final String LOCATION_KEY = "LOCATION_IS_ON";
    private static final String APPLICATION_LANGUAGE = "ApplicationLanguage";
    private static final String LOCATION_LATITUDE = "location latitude";
    private static final String LOCATION_LONGITUDE = "location longitude";
    private static final String SETTINGS_UOM = "UnitOfMeasure";
    private static final String MAP_ZONES = "MapZones";
    private final StorageService storageService;
    /**
     * Two-letter lowercase code of the device locale, computed once. If the locale's language code
     * is shorter than two characters, substring throws and "en" is used instead.
     */
    private String deviceDefaultLanguage;
    private boolean isLocationEnabled;

    public SettingsManager(StorageService storageService) {
        this.storageService = storageService;

        try {
            deviceDefaultLanguage = Locale.getDefault().getLanguage().substring(0, 2).toLowerCase();
        } catch (Exception e) {
            deviceDefaultLanguage = "en";
        }

        // Defaults to true when the preference was never written.
        isLocationEnabled = storageService.getPreferences().getBoolean(LOCATION_KEY, true);
    }

    public void setZones(List<MapZoneModel> zones) {
        CachedMapZonesModel cachedMapZonesModel = new CachedMapZonesModel();
        // The zones are saved as one JSON object together with the current time in epoch
        // milliseconds.
        cachedMapZonesModel.setSavedAt(new Date().getTime());
        cachedMapZonesModel.setZones(zones);
        storageService.setString(MAP_ZONES, new Gson().toJson(cachedMapZonesModel));
    }

    public CachedMapZonesModel getZones() {
        // A single space marks "nothing cached", and null is then returned instead of parsing.
        String jsonZones = storageService.getString(MAP_ZONES, " ");
        if (jsonZones.equals(" ")){
            return null;
        }
        return new Gson().fromJson(jsonZones, CachedMapZonesModel.class);
    }

    public void setLanguage(String language) {
        storageService.setString(APPLICATION_LANGUAGE, language);
    }

    public String getLanguage() {
        String language = storageService.getString(APPLICATION_LANGUAGE, " ");
        if (language.equals(" ")) { //If no language set selecting the default language of the device if supported
            // Only these five codes are accepted as device defaults. For example, a device set to
            // "de" gets "en".
            if (deviceDefaultLanguage.equals("en") || deviceDefaultLanguage.equals("hy") || deviceDefaultLanguage.equals("ru") || deviceDefaultLanguage.equals("es") || deviceDefaultLanguage.equals("ar")) {
                setLanguage(deviceDefaultLanguage);
            } else {
                setLanguage("en"); //else english
            }

            // Read back after saving, so the returned value is exactly what was stored.
            language = storageService.getString(APPLICATION_LANGUAGE, "en");

            BeldeviaAPI webService = App.Companion.getInstance().getWebService();
            // The choice is pushed to the server only for a user with a token. The call is
            // asynchronous, and this method returns without waiting for it.
            if (App.Companion.getInstance().getUserManager().isHaveToken()){
                    Map<String, String> param = new HashMap<>();
                    param.put("language", language);
                    webService.setUserLanguage(param).enqueue(
                    new SuccessCallback<BaseModel>() {
                        @Override
                        public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                            BaseModel baseModel = response.body();
                        }
                    });
            }

        }

        return language;
    }

    public void setLocation(Float[] location) {
        // Arrays of any other length are ignored, and the previously stored location stays in
        // place.
        if (location.length == 2) {
            storageService.setFloat(LOCATION_LATITUDE, location[0]);
            storageService.setFloat(LOCATION_LONGITUDE, location[1]);
        }
    }

    public void resetLocation(){
        storageService.remove(LOCATION_LATITUDE);
        storageService.remove(LOCATION_LONGITUDE);
    }

    public List<Double> getLocation() {
        List<Double> location = new ArrayList<>();
        float latitude = storageService.getFloat(LOCATION_LATITUDE, 0);
        location.add((double) latitude);
        float longitude = storageService.getFloat(LOCATION_LONGITUDE, 0);
        location.add((double) longitude);
        // 0 is the read default, so a stored 0,0 cannot be told apart from "never set", and both
        // return null.
        if (latitude == 0 && longitude == 0){
            return null;
        }
        return location;
    }

    public void setUOM(String uom) {
        storageService.setString(SETTINGS_UOM, uom);
    }

    public String getUOM() {
        String uom = storageService.getString(SETTINGS_UOM, "KM");
        // Unknown values fall back to "KM". Known ones are cut to two characters, so "KM" stays
        // "KM" and "MILE" becomes "MI".
        if (!uom.equals("KM") && !uom.equals("MILE")) {
            uom = "KM";
        } else {
            uom = uom.substring(0, 2);
        }
        return uom;
    }

    public boolean isLocationEnabled() {
        return isLocationEnabled;
    }

    public void setIsLocationEnabled(boolean isLocationEnabled) {
        this.isLocationEnabled = isLocationEnabled;
        storageService.setBoolean(LOCATION_KEY, isLocationEnabled);
    }
}
