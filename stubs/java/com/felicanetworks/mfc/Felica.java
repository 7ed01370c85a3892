// Stand-in for the FeliCa mobile chip SDK (com.felicanetworks.mfc), which no registry serves: a bound
// service for a device without a FeliCa chip. Every chip operation fails with FelicaException.
package com.felicanetworks.mfc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class Felica extends Service {

    /** ID_ILLEGAL_STATE_ERROR / TYPE_FELICA_NOT_AVAILABLE: there is no chip to talk to. */
    private static final int ID_ILLEGAL_STATE_ERROR = 2;
    private static final int TYPE_FELICA_NOT_AVAILABLE = 55;

    public class LocalBinder extends Binder {
        public Felica getInstance() {
            return Felica.this;
        }
    }

    public static boolean isFelicaSupported() {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void activateFelica(String[] permits, FelicaEventListener listener) throws FelicaException {
        throw notAvailable();
    }

    public void inactivateFelica() throws FelicaException {
        throw notAvailable();
    }

    public void open() throws FelicaException {
        throw notAvailable();
    }

    public void select(int systemCode) throws FelicaException {
        throw notAvailable();
    }

    public Data[] read(BlockList blockList) throws FelicaException {
        throw notAvailable();
    }

    public void close() throws FelicaException {
        throw notAvailable();
    }

    private static FelicaException notAvailable() {
        return new FelicaException(ID_ILLEGAL_STATE_ERROR, TYPE_FELICA_NOT_AVAILABLE);
    }
}
