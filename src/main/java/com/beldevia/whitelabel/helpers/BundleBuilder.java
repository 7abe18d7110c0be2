/*
 * Wraps one Bundle whose put methods return the builder so calls can be chained. toBundle returns
 * that same Bundle, so later puts still change it.
 */
package com.beldevia.whitelabel.helpers;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Builds a Bundle in one chain.
 */
public class BundleBuilder {
    private final Bundle bundle = new Bundle();

    /**
     * Putting an existing key replaces its earlier value, as Bundle does.
     */
    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putDouble(String key, double value) {
        bundle.putDouble(key, value);
        return this;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public Bundle toBundle() {
        return bundle;
    }
}
