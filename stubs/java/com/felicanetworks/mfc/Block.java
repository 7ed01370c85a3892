// Stand-in for the FeliCa SDK (com.felicanetworks.mfc; not served): a service code and block number.
package com.felicanetworks.mfc;

public class Block {
    private final int serviceCode;
    private final int blockNumber;

    public Block(int serviceCode, int blockNumber) {
        this.serviceCode = serviceCode;
        this.blockNumber = blockNumber;
    }
}
