// Stand-in for the IAB Open Measurement SDK (not served): InteractionType.
package com.iab.omid.library.lorlevik.adsession.media;

public enum InteractionType {
    CLICK
}
