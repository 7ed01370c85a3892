// Stand-in for the FeliCa SDK (com.felicanetworks.mfc; not served): a purse service block.
package com.felicanetworks.mfc;

public class PurseData extends Data {
    private final long purse;
    private final long cashBack;
    private final int execId;
    private final byte[] userData;

    public PurseData(long purse, long cashBack, int execId, byte[] userData) {
        this.purse = purse;
        this.cashBack = cashBack;
        this.execId = execId;
        this.userData = userData;
    }

    public long getPurseData() {
        return purse;
    }

    public long getCashBackData() {
        return cashBack;
    }

    public int getExecID() {
        return execId;
    }

    public byte[] getUserData() {
        return userData;
    }
}
