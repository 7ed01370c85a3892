// Stand-in for the IAB Open Measurement SDK (not served): ErrorType.
package com.iab.omid.library.lorlevik.adsession;

public enum ErrorType {
    GENERIC, VIDEO
}
