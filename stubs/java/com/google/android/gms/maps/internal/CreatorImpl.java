// Stand-in for the map renderer of Google Play services (a device service and a renderer; the JVM host has neither):
// the class that the Maps library loads from the Play services package. Its map views show an empty view and never
// report a ready map, as a device that can't draw the map; its factories make tokens; other calls do nothing.
// The test application installs the Play services package (see stubs.gms).
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public class CreatorImpl extends Binder {

    /** Answers the creator's calls: 3 a map view, 4 and 5 the camera update and bitmap factories, 9 the renderer. */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        reply.writeNoException();
        if (code == 3) {
            data.enforceInterface("com.google.android.gms.maps.internal.ICreator");
            Context context = ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
            reply.writeStrongBinder(new MapView(context));
        } else if (code == 4 || code == 5) {
            reply.writeStrongBinder(new Factory());
        } else if (code == 9) {
            reply.writeInt(1);
        }
        return true;
    }

    /** A factory of camera updates or bitmaps: each one it makes is a token of the call that made it. */
    private static final class Factory extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            reply.writeStrongBinder(ObjectWrapper.wrap(code).asBinder());
            return true;
        }
    }

    /** A map view: its view (8) is an empty frame; the lifecycle calls and getMapAsync (9) do nothing. */
    private static final class MapView extends Binder {
        private final FrameLayout view;

        MapView(Context context) {
            view = new FrameLayout(context);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            reply.writeNoException();
            if (code == 8) reply.writeStrongBinder(ObjectWrapper.wrap(view).asBinder());
            return true;
        }
    }
}
