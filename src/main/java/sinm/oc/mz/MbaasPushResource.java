/*
 * Builds the push REST paths and sends them through the inherited MbaasResource get and put calls,
 * returning the raw response string for MbaasPush to parse. A single instance is created when the
 * class loads and is handed out by getInstance. Each call sets headers just before its request.
 */
package sinm.oc.mz;

import org.json.JSONObject;

/**
 * プッシュに関する各種リクエストを発行するクラスです。
 */
class MbaasPushResource extends MbaasResource {
	/**
	 * インスタンス.
	 */
	private static MbaasPushResource INSTANCE = new MbaasPushResource();
	/**
	 * API のリソースURI： プッシュ受信メッセージ一覧取得API
	 */
	private static final String RESOURCE_URI_PUSH_MESSAGE_LIST_FMT = "users/%s/push/messages";
	/**
	 * API のリソースURI： プッシュ通知・受信設定 取得API
	 */
	private static final String RESOURCE_URI_MSG_TYPES_GET_FMT = "push/%s/msgTypes";
	/**
	 * API のリソースURI： プッシュ通知・受信設定 更新API
	 */
	private static final String RESOURCE_URI_UPDATE_PUSH_PERMISSIONS_FMT = "users/%s/push/permissions";

	/**
	 * コンストラクタ：直接のインスタンス化を抑制.
	 */
	private MbaasPushResource() {
		super();
	}

	/**
	 * インスタンスを取得します.
	 * MbaasPushResource は シングルトンで設計されます。
	 *
	 * @return インスタンス
	 */
	static MbaasPushResource getInstance() {
		return MbaasPushResource.INSTANCE;
	}

	String getMsgTypeControllerRequest(String applicationId) {
		String uri = String.format(MbaasPushResource.RESOURCE_URI_MSG_TYPES_GET_FMT, applicationId);
		setHeader();
		return super.get(uri);
	}

	/**
	 * The caller passes the device ID, which fills users/%s despite the parameter name.
	 */
	String getPushMessages(String applicationId) {
		String uri = String.format(MbaasPushResource.RESOURCE_URI_PUSH_MESSAGE_LIST_FMT, applicationId);
		setHeader();
		return super.get(uri);
	}

	/**
	 * The caller passes the device ID here as well, and the JSON body is sent as given.
	 */
	String pushUpdatePermissions(String applicationId, JSONObject jsonObject) {
		String uri = String.format(MbaasPushResource.RESOURCE_URI_UPDATE_PUSH_PERMISSIONS_FMT, applicationId);
		setHeader();
		return super.put(uri, jsonObject);
	}

}
