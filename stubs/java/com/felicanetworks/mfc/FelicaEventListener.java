// Stand-in for the FeliCa SDK (com.felicanetworks.mfc; not served): result of activateFelica.
package com.felicanetworks.mfc;

public interface FelicaEventListener {
    void finished();

    void errorOccurred(int type, String detail, AppInfo info);
}
