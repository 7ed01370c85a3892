// Stand-in for the IAB Open Measurement SDK (not served): FriendlyObstructionPurpose.
package com.iab.omid.library.lorlevik.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS, CLOSE_AD, OTHER
}
