// Stand-in for a part of the push SDK (push service not rebuilt here): an enter or exit event of a trigger.
package jp.quavalor.popinfo.sdk.device;

public class TriggerEvent {

    private final String event;

    public TriggerEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
