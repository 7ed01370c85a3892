// Stand-in for a part of the push SDK (push service not rebuilt here): the user's privacy-control choice.
package jp.quavalor.popinfo.sdk;

public enum PopinfoPrivacyControlStatus {
    Accepted, Denied
}
