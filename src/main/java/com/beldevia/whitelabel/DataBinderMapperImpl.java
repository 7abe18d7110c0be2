/*
 * Maps layout resource ids to constructors of their binding classes, and checks that an inflated
 * root's tag matches the layout asked for. The static block fills two tables once, each layout
 * through add: id to factory, and tag string to id. getDataBinder looks up the factory, checks the
 * tag and then builds the binding. getLayoutId goes the other way, from tag to id, and
 * convertBrIdToString names the BR ids. The library's base-adapters mapper is its only dependency.
 */
package com.beldevia.whitelabel;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Written by hand in place of the data-binding compiler's output: which binding class serves
 * which layout. A layout's root carries the tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Has the shape of the binding classes' (component, root) constructors, so each one can be
     * registered as a method reference.
     */
    private interface Factory {
        ViewDataBinding create(DataBindingComponent component, View root);
    }

    private static final SparseArray<Factory> BINDINGS = new SparseArray<>();
    private static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>();

    /**
     * Both tables are filled by the same call, e.g. add(R.layout.activity_home, "activity_home",
     * …) also stores the key "layout/activity_home_0". A repeated id or name overwrites the
     * earlier entry.
     */
    private static void add(int layoutId, String name, Factory factory) {
        BINDINGS.put(layoutId, factory);
        LAYOUT_IDS.put("layout/" + name + "_0", layoutId);
    }

    static {
        add(R.layout.fragment_phone_registration, "fragment_phone_registration",
                com.beldevia.whitelabel.databinding.FragmentPhoneRegistrationBindingImpl::new);
        add(R.layout.fragment_confirm_code, "fragment_confirm_code",
                com.beldevia.whitelabel.databinding.FragmentConfirmCodeBindingImpl::new);
        // Home and the launcher
        add(R.layout.activity_home, "activity_home", com.beldevia.whitelabel.databinding.ActivityHomeBindingImpl::new);
        add(R.layout.content_home, "content_home", com.beldevia.whitelabel.databinding.ContentHomeBindingImpl::new);
        add(R.layout.activity_launcher, "activity_launcher", com.beldevia.whitelabel.databinding.ActivityLauncherBindingImpl::new);
        add(R.layout.single_bike_details, "single_bike_details", com.beldevia.whitelabel.databinding.SingleBikeDetailsBindingImpl::new);
        // wallet, payments and ride passes
        add(R.layout.fragment_bar_code_scanner, "fragment_bar_code_scanner",
                com.beldevia.whitelabel.databinding.FragmentBarCodeScannerBindingImpl::new);
        add(R.layout.fragment_buy_membership, "fragment_buy_membership",
                com.beldevia.whitelabel.databinding.FragmentBuyMembershipBindingImpl::new);
        add(R.layout.fragment_add_to_balance, "fragment_add_to_balance",
                com.beldevia.whitelabel.databinding.FragmentAddToBalanceBindingImpl::new);
        add(R.layout.fragment_wallet, "fragment_wallet",
                com.beldevia.whitelabel.databinding.FragmentWalletBindingImpl::new);
        // ride screens
        add(R.layout.fragment_lock_bike, "fragment_lock_bike",
                com.beldevia.whitelabel.databinding.FragmentLockBikeBindingImpl::new);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Factory factory = BINDINGS.get(layoutId);
        // Unknown layouts give null rather than an exception, leaving the merged lookup free to
        // try another mapper.
        if (factory == null) return null;
        Object tag = view.getTag();
        // A missing tag, a tag that is not a registered String, or one registered for another
        // layout (e.g. "layout/content_home_0" when activity_home was asked for) makes the lookup
        // null or a different id, and so throws.
        if (!Integer.valueOf(layoutId).equals(LAYOUT_IDS.get(tag))) {
            throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
        }
        return factory.create(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The several-roots overload never finds a binding here.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag, or one that add never registered, gives 0.
        Integer id = tag == null ? null : LAYOUT_IDS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only the two ids in BR have names; any other id gives null.
        return localId == BR.viewModel ? "viewModel" : localId == BR._all ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A new base-adapters mapper is created on every call.
        return Collections.singletonList(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
