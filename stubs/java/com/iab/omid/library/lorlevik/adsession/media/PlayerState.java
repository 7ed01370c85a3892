// Stand-in for the IAB Open Measurement SDK (not served): PlayerState.
package com.iab.omid.library.lorlevik.adsession.media;

public enum PlayerState {
    COLLAPSED, EXPANDED, FULLSCREEN, NORMAL
}
