// Stand-in for a part of the push SDK (push service not rebuilt here): one name and value of a tracked event.
package jp.quavalor.popinfo.sdk.data;

public class PopinfoEventItem {

    private final String name;
    private final String value;

    public PopinfoEventItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
