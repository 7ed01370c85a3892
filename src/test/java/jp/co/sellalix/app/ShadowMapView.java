package jp.co.sellalix.app;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The map as the test host has it: Robolectric has no Google Play services, so the maps SDK's view shows its
 * "won't run" notice and never hands over a map. Here getMapAsync hands over a GoogleMap whose delegates draw
 * nothing and answer with defaults, so that the screens' own code runs on. Use it with
 * {@code @Config(shadows = ShadowMapView.class)}.
 */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(delegate(zzi.class));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new GoogleMap(delegate(IGoogleMapDelegate.class))));
    }

    private static <T> T delegate(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (r == IObjectWrapper.class) return ObjectWrapper.wrap(null);
            if (r.isInterface()) return delegate(r);
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        }));
    }
}
