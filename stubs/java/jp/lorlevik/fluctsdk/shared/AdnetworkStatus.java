// Stand-in for a part of the ad SDK (ads are not rebuilt here): the load state of an ad network adapter.
package jp.lorlevik.fluctsdk.shared;

public enum AdnetworkStatus {
    NOT_LOADED, LOADING, LOADED, NOT_DISPLAYABLE
}
