// Stand-in for a part of the push SDK (push service not rebuilt here): the receiver the app registers for the ID and opt-in results.
package jp.quavalor.popinfo.sdk;

public abstract class PopinfoLocalBroadcastReceiver {

    public void onGotPopinfoId(String popinfoId) {
    }

    public void onOptInEnded(boolean pushEnabled, boolean locationEnabled) {
    }
}
