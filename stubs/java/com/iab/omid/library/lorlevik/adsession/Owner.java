// Stand-in for the IAB Open Measurement SDK (not served): Owner.
package com.iab.omid.library.lorlevik.adsession;

public enum Owner {
    NATIVE
}
