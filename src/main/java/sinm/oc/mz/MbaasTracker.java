/*
 * Builds tracking records for app events and push notifications, then sends or stores them.
 * sendEvent checks its data type and content ID, and sendPushOpened checks the message and
 * category IDs; both throw MbaasParamException on null or blank input. sendPushReceived passes
 * push data through without checks. Both push paths go through sendPushEvent, which packs the
 * action, IDs, a fixed OS value and the permission flag into a parameter map under the ACTION data
 * type and the PUSH_ACTION_TAG content ID. Every path ends in send, which checks the network state
 * on each call.
 */
package sinm.oc.mz;

import java.util.LinkedHashMap;
import java.util.Map;

import sinm.oc.mz.exception.MbaasParamException;

/**
 * tracker.
 */
public final class MbaasTracker {
    private static final String TAG = MbaasResource.class.getSimpleName();

    /**
     * Package-visible keys of the push parameter map built in sendPushEvent.
     */
    static final String MESSAGE_ID = "messageId";
    static final String MSG_TYPE_ID = "msgTypeId";
    static final String ACTION = "action";
    static final String OS = "os";
    static final String PERMISSION = "permission";
    /**
     * Content ID shared by every push tracking record, whether read or received.
     */
    static final String PUSH_ACTION_TAG = "apppush";

    /**
     * Private constructor.
     */
    private MbaasTracker() {
    }
    /**
     * Push通知トラッキング種別.
     */
    private enum EActionType {
        /*
         * 開封.
         */
        READ("read"),
        /**
         * 受信.
         */
        RECV("recv");

        /**
         * Wire value written under the ACTION key: "read" for READ, "recv" for RECV.
         */
        private final String type;

        EActionType(final String type) {
            this.type = type;
        }

        String getActionType() {
            return this.type;
        }
    }

    /**
     * ネットワークの接続状態を確認してデータを送信/保存します.
     * <p/>
     *
     * @param mbaasTrackerData mbaasTrackerData
     */
    private static void send(final MbaasTrackerData mbaasTrackerData) {
        // When connected, the record goes to the tracker's send. When not, it goes to saveLog, so
        // offline events are handed on rather than dropped.
        if (MbaasEnvironment.isNetworkConnected()) {
            Tracker.getTracker().send(mbaasTrackerData);
            MbaasLog.d(TAG, "online");
        } else {
            Tracker.getTracker().saveLog(mbaasTrackerData);
            MbaasLog.d(TAG, "offline");
        }
    }

    /**
     * イベントトラッキングを送信します. <p/>
     * memberIdはMbaasEnvironmentの設定値を設定します.<br>
     * trackingDateは現在時刻を設定します.
     *
     * @param dataType   イベントタイプ
     * @param contentId  コンテンツID
     * @param parameters フリーパラメータ
     * @throws MbaasParamException パラメーター不正
     */
    public static void sendEvent(final EDataType dataType, final String contentId, final Map<String, String> parameters)
            throws MbaasParamException {

        // These checks repeat the Builder's own checks, so callers get a checked
        // MbaasParamException instead of the Builder's IllegalArgumentException. When both
        // arguments are missing, only dataType is reported.
        if (dataType == null) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "dataType"), "dataType");
        }

        if (StringUtil.isNullOrBlank(contentId)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "contentId"), "contentId");
        }
        // The member ID is read from MbaasEnvironment at call time. The parameters map is stored
        // by reference, not copied, and may be null, in which case the record has no parameter
        // key.
        final MbaasTrackerData sendData = new MbaasTrackerData.Builder(dataType, contentId)
                .memberId(MbaasEnvironment.getMemberId()).parameter(parameters).build();
        send(sendData);
    }

    /**
     * Push通知トラッキングを送信します.
     *
     * @param messageId  プッシュメッセージID
     * @param msgTypeId  カテゴリID
     * @param actionType アクション種別
     * @param permission 許諾設定
     */
    private static void sendPushEvent(final String messageId, final String msgTypeId,
                                      final EActionType actionType, final Boolean permission) {

        // LinkedHashMap keeps the keys in the order they are put below: action, messageId,
        // msgTypeId, os, permission.
        final Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put(MbaasTracker.ACTION, actionType.getActionType());
        parameters.put(MbaasTracker.MESSAGE_ID, messageId);
        parameters.put(MbaasTracker.MSG_TYPE_ID, msgTypeId);
        parameters.put(MbaasTracker.OS, "A");
        // A null permission becomes an empty string, so the key is always present. Boolean.TRUE
        // becomes "true".
        parameters.put(MbaasTracker.PERMISSION, (permission != null) ? String.valueOf(permission) : "");

        final MbaasTrackerData sendData = new MbaasTrackerData.Builder(EDataType.ACTION, MbaasTracker.PUSH_ACTION_TAG)
                .memberId(MbaasEnvironment.getMemberId()).parameter(parameters).build();

        send(sendData);
    }

    /**
     * プッシュメッセージを開封した場合のトラッキングを送信します.
     *
     * @param messageId プッシュメッセージID
     * @param msgTypeId カテゴリID
     * @throws MbaasParamException プッシュメッセージIDが未設定の場合
     */
    public static void sendPushOpened(final String messageId, final String msgTypeId) throws MbaasParamException {
        if (StringUtil.isNullOrBlank(messageId)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "messageId"), "messageId");
        }

        if (StringUtil.isNullOrBlank(msgTypeId)) {
            throw new MbaasParamException(MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "msgTypeId"), "msgTypeId");
        }

        // Opened events pass a null permission, so their permission value is "".
        sendPushEvent(messageId, msgTypeId, EActionType.READ, null);
    }

    /**
     * プッシュメッセージを受信した場合のトラッキングを送信します.
     *
     * @param pushData   プッシュデータ
     * @param permission 許諾設定
     */
    static void sendPushReceived(final MbaasPushData pushData, final boolean permission) {
        // pushData must be non-null. The primitive boolean is autoboxed, so received events always
        // carry "true" or "false". The IDs are not checked here.
        sendPushEvent(pushData.getMessageId(), pushData.getMsgTypeId(), EActionType.RECV, permission);
    }
}
