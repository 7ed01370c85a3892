// Stand-in for the IAB Open Measurement SDK (not served): CreativeType.
package com.iab.omid.library.lorlevik.adsession;

public enum CreativeType {
    VIDEO
}
