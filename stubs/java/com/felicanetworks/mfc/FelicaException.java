// Stand-in for the FeliCa SDK's checked exception (com.felicanetworks.mfc; not served): an error ID and type.
package com.felicanetworks.mfc;

public class FelicaException extends Exception {
    private final int id;
    private final int type;

    public FelicaException(int id, int type) {
        super("FeliCa error " + id + "/" + type);
        this.id = id;
        this.type = type;
    }

    public int getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatusFlag1() {
        return 0;
    }

    public int getStatusFlag2() {
        return 0;
    }
}
