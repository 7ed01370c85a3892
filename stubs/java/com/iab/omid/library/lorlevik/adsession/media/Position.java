// Stand-in for the IAB Open Measurement SDK (not served): Position.
package com.iab.omid.library.lorlevik.adsession.media;

public enum Position {
    STANDALONE
}
