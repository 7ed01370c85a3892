// Stand-in for the IAB Open Measurement SDK (not served): ImpressionType.
package com.iab.omid.library.lorlevik.adsession;

public enum ImpressionType {
    BEGIN_TO_RENDER
}
