// Stand-in for a part of the push SDK (push service not rebuilt here): one key and value of a user update.
package jp.quavalor.popinfo.sdk.common;

public class UpdateItem {

    public final String first;
    public final Object second;

    public UpdateItem(String first, Object second) {
        this.first = first;
        this.second = second;
    }
}
