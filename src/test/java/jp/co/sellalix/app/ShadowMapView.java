package jp.co.sellalix.app;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The map as the test host has it: the map renderer stand-in (stubs/java, the class the Maps library loads from Play
 * services) shows an empty map that never gets ready, so the maps SDK's view never hands over a map. Here getMapAsync hands over a GoogleMap that draws nothing: its
 * camera moves where it is told (then reports idle, as a map does once it stops), its markers keep their position
 * and tag, and its projection is a flat one over a 1080 x 1920 px screen; every other call answers with defaults. Use it with
 * {@code @Config(shadows = ShadowMapView.class)}.
 */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {
    private static final int WIDTH = 1080, HEIGHT = 1920;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private Object idleListener;
    /** Each marker's position and tag, by its delegate. */
    private final Map<Object, LatLng> positions = new HashMap<>();
    private final Map<Object, Object> tags = new HashMap<>();

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(delegate(zzi.class));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new GoogleMap(delegate(IGoogleMapDelegate.class))));
    }

    private <T> T delegate(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object answer = answer(type, proxy, method, args);
            if (answer != null) return answer;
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

    /** The camera, its updates and the projection; null for a default answer. */
    private Object answer(Class<?> type, Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (type == ICameraUpdateFactoryDelegate.class) {
            // A camera update carries what it sets: a position, a target or a zoom.
            if (name.equals("newLatLngZoom")) return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0));
            if (name.equals("newLatLng") || name.equals("zoomTo") || name.equals("newCameraPosition")) return ObjectWrapper.wrap(args[0]);
        } else if (type == IGoogleMapDelegate.class) {
            if (name.equals("getCameraPosition")) return camera;
            if (name.equals("addMarker")) {
                zzx marker = delegate(zzx.class);
                positions.put(marker, ((MarkerOptions) args[0]).getPosition());
                return marker;
            }
            if (name.equals("setOnCameraIdleListener")) {
                // A map reports idle once it has settled after showing.
                idleListener = args[0];
                new Handler(Looper.getMainLooper()).post(() -> call(idleListener, "zzb"));
            }
            if (name.startsWith("moveCamera") || name.startsWith("animateCamera")) {
                Object to = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                if (to instanceof CameraPosition) camera = (CameraPosition) to;
                if (to instanceof LatLng) camera = new CameraPosition((LatLng) to, camera.zoom, 0, 0);
                if (to instanceof Float) camera = new CameraPosition(camera.target, (Float) to, 0, 0);
                new Handler(Looper.getMainLooper()).post(() -> call(idleListener, "zzb"));
                if (args.length > 1) new Handler(Looper.getMainLooper()).post(() -> call(args[args.length - 1], "zzc"));
            }
        } else if (type == zzx.class) {
            // The marker's setTag (zzx), getTag (zzh) and getPosition (zzi).
            if (name.equals("zzx")) tags.put(proxy, args[0]);
            if (name.equals("zzh")) return tags.getOrDefault(proxy, ObjectWrapper.wrap(null));
            if (name.equals("zzi")) return positions.get(proxy);
        } else if (type == IProjectionDelegate.class) {
            if (name.equals("toScreenLocation")) return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
            if (name.equals("fromScreenLocation")) return fromScreen(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
            if (name.equals("getVisibleRegion")) {
                LatLng nearLeft = fromScreen(new Point(0, HEIGHT)), farRight = fromScreen(new Point(WIDTH, 0));
                return new VisibleRegion(nearLeft, fromScreen(new Point(WIDTH, HEIGHT)), fromScreen(new Point(0, 0)), farRight,
                        new LatLngBounds(nearLeft, farRight));
            }
        }
        return null;
    }

    /** Pixels a degree of longitude takes at the camera's zoom (256 px tiles around the world). */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, camera.zoom) / 360;
    }

    private Point toScreen(LatLng at) {
        double cos = Math.cos(Math.toRadians(camera.target.latitude));
        return new Point((int) Math.round(WIDTH / 2.0 + (at.longitude - camera.target.longitude) * pixelsPerDegree()),
                (int) Math.round(HEIGHT / 2.0 - (at.latitude - camera.target.latitude) * pixelsPerDegree() / cos));
    }

    private LatLng fromScreen(Object point) {
        Point p = (Point) point;
        double cos = Math.cos(Math.toRadians(camera.target.latitude));
        return new LatLng(camera.target.latitude - (p.y - HEIGHT / 2.0) * cos / pixelsPerDegree(),
                camera.target.longitude + (p.x - WIDTH / 2.0) / pixelsPerDegree());
    }

    /** Calls a map listener's callback by its name in the SDK's binder interface (zzb: camera idle, zzc: animation finished). */
    private static void call(Object listener, String callback) {
        if (listener == null) return;
        try {
            Method m = listener.getClass().getMethod(callback);
            m.setAccessible(true);
            m.invoke(listener);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
