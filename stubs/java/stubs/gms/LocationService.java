// Stand-in for Google Play services' location service (a device service; the JVM host has none): the service that
// the location library binds with the action com.google.android.location.internal.GoogleLocationManagerService.START
// in the Play services package. It answers the library's service request with the location manager service, which
// gives the last location and forwards the updates of the device's location manager (as the host reports them) to
// the listeners and callbacks that the library registers, until they are removed. It offers no optional features,
// so the library takes its plain calls: 7 (last location) and 59 (add or remove a listener or callback).
// The test application installs it before the app starts.
package stubs.gms;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocationService extends Service {

    private static final String SERVICE = "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    private static final String LISTENER = "com.google.android.gms.location.ILocationListener";
    private static final String CALLBACK = "com.google.android.gms.location.ILocationCallback";

    /** The device's listeners that forward to each registered listener or callback binder. */
    private final Map<IBinder, LocationListener> forwards = new HashMap<>();

    private final Binder locations = new Binder(SERVICE) {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(SERVICE);
            if (code == 7) {
                reply.writeNoException();
                Location last = lastLocation();
                reply.writeInt(last == null ? 0 : 1);
                if (last != null) last.writeToParcel(reply, 0);
                return true;
            }
            if (code != 59) return super.onTransact(code, data, reply, flags);
            update(data);
            reply.writeNoException();
            return true;
        }
    };

    private final IGmsServiceBroker.Stub broker = new IGmsServiceBroker.Stub() {
        @Override
        public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
            callbacks.onPostInitComplete(ConnectionResult.SUCCESS, locations, null);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return broker;
    }

    private LocationManager locationManager() {
        return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest location that an enabled provider of the device has. */
    private Location lastLocation() {
        Location last = null;
        for (String provider : locationManager().getProviders(true)) {
            Location l = locationManager().getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
        }
        return last;
    }

    /** Reads the location request update (1 operation: 1 add, 2 remove; 3 listener; 5 callback) and applies it. */
    private void update(Parcel data) {
        if (data.readInt() == 0) return;
        int end = SafeParcelReader.validateObjectHeader(data);
        int operation = 0;
        IBinder target = null;
        while (data.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(data);
            int field = SafeParcelReader.getFieldId(header);
            if (field == 1) operation = SafeParcelReader.readInt(data, header);
            else if (field == 3 || field == 5) target = SafeParcelReader.readIBinder(data, header);
            else SafeParcelReader.skipUnknownField(data, header);
        }
        if (target == null) return;
        if (operation == 2) {
            LocationListener forward = forwards.remove(target);
            if (forward != null) locationManager().removeUpdates(forward);
            return;
        }
        IBinder to = target;
        LocationListener forward = location -> deliver(to, location);
        forwards.put(to, forward);
        Location last = lastLocation();
        if (last != null) deliver(to, last);
        for (String provider : locationManager().getProviders(true)) {
            locationManager().requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
        }
    }

    /** Hands a location to a listener (onLocationChanged) or to a callback (onLocationResult). */
    private void deliver(IBinder to, Location location) {
        if (!forwards.containsKey(to)) return;
        Parcel data = Parcel.obtain();
        try {
            String kind = to.getInterfaceDescriptor();
            data.writeInterfaceToken(kind);
            data.writeInt(1);
            if (LISTENER.equals(kind)) location.writeToParcel(data, 0);
            else if (CALLBACK.equals(kind)) LocationResult.create(Collections.singletonList(location)).writeToParcel(data, 0);
            else return;
            to.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }
}
