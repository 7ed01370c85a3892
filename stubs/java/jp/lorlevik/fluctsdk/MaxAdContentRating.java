// Stand-in for a part of the ad SDK (ads are not rebuilt here): the highest content rating a request allows.
package jp.lorlevik.fluctsdk;

public enum MaxAdContentRating {
    G("G"), PG("PG"), T("T"), MA("MA");

    public final String label;

    MaxAdContentRating(String label) {
        this.label = label;
    }
}
