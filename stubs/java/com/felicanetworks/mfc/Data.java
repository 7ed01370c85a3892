// Stand-in for the FeliCa SDK (com.felicanetworks.mfc; not served): one block read from the chip.
package com.felicanetworks.mfc;

public abstract class Data {
}
