// Stand-in for a part of the ad SDK (ads are not rebuilt here): whether no rewarded video has been
// requested since the app started.
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class FirstLaunchFlag {

    private static final FirstLaunchFlag instance = new FirstLaunchFlag();

    private boolean firstLaunch = true;

    public static FirstLaunchFlag getInstance() {
        return instance;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }
}
