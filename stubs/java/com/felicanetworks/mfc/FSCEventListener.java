// Stand-in for the FeliCa SDK (com.felicanetworks.mfc; not served): online (FSC) session callbacks.
package com.felicanetworks.mfc;

public interface FSCEventListener {
    byte[] operationRequested(int sessionId, String appName, byte[] input);

    void finished(int status);

    void errorOccurred(int type, String detail);
}
