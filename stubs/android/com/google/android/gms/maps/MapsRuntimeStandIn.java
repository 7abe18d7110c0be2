// Stands in for Google Play services' map runtime, which these machines lack: without it
// CameraUpdateFactory throws "not initialized". install() gives it a delegate whose camera updates
// are inert (the map never loads here, so none is applied). Tests and the start run call it.
package com.google.android.gms.maps;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;

import java.lang.reflect.Proxy;

public final class MapsRuntimeStandIn {
    private MapsRuntimeStandIn() {}

    public static void install() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(
                MapsRuntimeStandIn.class.getClassLoader(), new Class<?>[]{ICameraUpdateFactoryDelegate.class},
                (proxy, method, args) -> ObjectWrapper.wrap(method.getName())));
    }
}
