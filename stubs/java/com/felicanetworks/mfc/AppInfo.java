// Stand-in for the FeliCa SDK (com.felicanetworks.mfc; not served): the application holding the chip.
package com.felicanetworks.mfc;

public class AppInfo {
    private final int pid;

    public AppInfo(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }
}
