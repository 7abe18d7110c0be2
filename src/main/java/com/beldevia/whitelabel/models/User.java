/*
 * Holds the signed-in user's profile and the lists that arrive with it. From them it derives the
 * default fleet, its colour, and server addresses for the avatar and logos. The list setters turn
 * loosely typed lists into typed ones through the shared Gson, and the lookups then walk those
 * typed lists. The address getters prefix Util.getBaseUrl, so they need a Context and follow
 * whichever server the settings name.
 */
package com.beldevia.whitelabel.models;

import android.content.Context;

import com.beldevia.whitelabel.network.BeldeviaClient;
import com.beldevia.whitelabel.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user with the fleets, rates and rides getUserData sends along.
 */
public class User {
    private String id;
    private String firstName;
    private String lastName;
    private String token;
    private String email;
    private String phoneNumber;
    private boolean hasAvatar;
    private Integer role;
    private List<Fleet> fleets;
    private List<Rate> rates;
    private List<Rate> defaultRates;
    private Ride lastRide;
    private Ride[] lastGroupRide;
    private ReservedVehicle reserved;
    private boolean showInstruction;
    private String instructionText;
    private String instructionUrl;
    /**
     * Boxed, so isAutoRenew returns null when the server sent no value; callers must check before
     * unboxing.
     */
    private Boolean autoRenew;
    private boolean reload;
    private Double totalDistance;
    private Integer totalRides;
    private Double totalCalories;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    /**
     * Two getters over one field, so either name reads the same value.
     */
    public boolean getHasAvatar() { return hasAvatar; }
    public boolean isHasAvatar() { return hasAvatar; }
    public void setHasAvatar(boolean hasAvatar) { this.hasAvatar = hasAvatar; }
    public Integer getRole() { return role; }
    public void setRole(Integer role) { this.role = role; }
    public List<Fleet> getFleets() { return fleets; }
    public List<Rate> getRates() { return rates; }
    public List<Rate> getDefaultRates() { return defaultRates; }
    public Ride getLastRide() { return lastRide; }
    public void setLastRide(Ride lastRide) { this.lastRide = lastRide; }
    public Ride[] getLastGroupRide() { return lastGroupRide; }
    public void setLastGroupRide(Ride[] lastGroupRide) { this.lastGroupRide = lastGroupRide; }
    public ReservedVehicle getReserved() { return reserved; }
    public void setReserved(ReservedVehicle reserved) { this.reserved = reserved; }
    public boolean isShowInstruction() { return showInstruction; }
    public String getInstructionText() { return instructionText; }
    public void setInstructionText(String instructionText) { this.instructionText = instructionText; }
    public String getInstructionUrl() { return instructionUrl; }
    public void setInstructionUrl(String instructionUrl) { this.instructionUrl = instructionUrl; }
    public Boolean isAutoRenew() { return autoRenew; }
    public boolean isReload() { return reload; }
    public Double getTotalDistance() { return totalDistance; }
    public Integer getTotalRides() { return totalRides; }
    public Double getTotalCalories() { return totalCalories; }

    /**
     * getUserData hands the lists over as parsed JSON (maps); they are turned into their types here.
     */
    public void setFleets(List<?> fleets) {
        // The anonymous TypeToken subclass keeps List<Fleet> at runtime, which erasure would
        // otherwise lose.
        this.fleets = convert(fleets, new TypeToken<List<Fleet>>() {});
    }

    public void setRates(List<?> rates) {
        this.rates = convert(rates, new TypeToken<List<Rate>>() {});
    }

    public void setDefaultRates(List<?> defaultRates) {
        this.defaultRates = convert(defaultRates, new TypeToken<List<Rate>>() {});
    }

    /**
     * Round-trips through a JSON tree. A map such as {id: "f1"} becomes an object whose fields
     * take the values of matching keys, so a Fleet's getId() then returns "f1". Dates inside must
     * match the shared Gson's format. A null list gives null, and an empty one gives an empty
     * list.
     */
    private static <T> List<T> convert(List<?> list, TypeToken<List<T>> type) {
        if (list == null) return null;
        Gson gson = BeldeviaClient.Companion.getBaseGson();
        return gson.fromJson(gson.toJsonTree(list), type.getType());
    }

    /**
     * Picks the first fleet flagged default, else the first fleet: [A, B(default)] gives B and [A,
     * B] gives A. The result is null when the list is null or empty.
     */
    public Fleet getDefaultFleet() {
        if (fleets == null || fleets.isEmpty()) return null;
        for (Fleet fleet : fleets) {
            if (fleet.isDefault()) return fleet;
        }
        return fleets.get(0);
    }

    public String getDefaultFleetColor() {
        Fleet fleet = getDefaultFleet();
        return fleet == null ? null : fleet.getSponsorColor1();
    }

    /**
     * Matches by equals on the id and returns the first hit; a null id, a null list or no match
     * gives null.
     */
    public Fleet getFleetById(String fleetId) {
        if (fleets == null || fleetId == null) return null;
        for (Fleet fleet : fleets) {
            if (fleetId.equals(fleet.getId())) return fleet;
        }
        return null;
    }

    /**
     * Joins base and path with no separator, so the base must end in a slash. hasAvatar is not
     * checked, and an unset id yields users/null/avatar.
     */
    public String getAvatarUrl(Context context) {
        return Util.Companion.getBaseUrl(context) + "users/" + id + "/avatar";
    }

    public String getDefaultFleetLogoUrl(Context context) {
        Fleet fleet = getDefaultFleet();
        // No address is built without a default fleet or when its hasLogo flag is off.
        if (fleet == null || !fleet.getHasLogo()) return null;
        return Util.Companion.getBaseUrl(context) + "fleets/" + fleet.getId() + "/logo";
    }

    /**
     * The default fleet's sponsor logos that are set, as addresses on the server.
     */
    public List<String> getDefaultSponsorLogos(Context context) {
        Fleet fleet = getDefaultFleet();
        // Without a fleet the answer is null, not an empty list.
        if (fleet == null) return null;
        List<String> logos = new ArrayList<>();
        for (String logo : new String[]{fleet.getSponsorLogo1(), fleet.getSponsorLogo2(),
                fleet.getSponsorLogo3(), fleet.getSponsorLogo4()}) {
            // Logos are kept in order 1 to 4, and null or empty ones are skipped: with only logo1
            // and logo4 set, two addresses come back, logo1's first.
            if (logo != null && !logo.isEmpty()) logos.add(Util.Companion.getBaseUrl(context) + logo);
        }
        return logos;
    }
}
