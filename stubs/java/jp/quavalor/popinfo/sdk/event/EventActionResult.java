// Stand-in for a part of the push SDK (push service not rebuilt here): the action its server gives for a matched condition.
package jp.quavalor.popinfo.sdk.event;

public class EventActionResult {

    public String actionType;
    public String conditionId;
    public String deliveryId;
    public String messageId;
    public String script;
}
