package sinm.oc.mz;

import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasSystemException;

/**
 * ユーザ（デバイス）に関する各種リクエストを発行するクラスです。
 */
class MbaasUserResource extends MbaasResource {
	/**
	 * インスタンス.
	 */
	private static MbaasUserResource INSTANCE = new MbaasUserResource();
	/**
	 * API のリソースURI： ユーザ登録API
	 */
	private static final String RESOURCE_URI_USER_CREATE = "users";
	/**
	 * API のリソースURI： ユーザ取得・更新API
	 */
	private static final String RESOURCE_URI_USER_FMT = "users/%s";
	/**
	 * API のリソースURI： デバイス情報更新API
	 */
	private static final String RESOURCE_URI_USER_DEVICE_FMT = "users/%s/device";

	/**
	 * コンストラクタ：直接のインスタンス化を抑制.
	 */
	private MbaasUserResource() {
		super();
	}

	/**
	 * インスタンスを取得します.
	 * MbaasUserResource は シングルトンで設計されます。
	 *
	 * @return インスタンス
	 */
	static MbaasUserResource getInstance() {
		return MbaasUserResource.INSTANCE;
	}

	/**
	 * ユーザ登録 REST API。レスポンスの result.deviceId がデバイスIDになります。
	 *
	 * @param req リクエスト（nullの場合はボディなし）
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String postCreateRequest(JSONObject req) throws MbaasSystemException {
		setHeader();
		return super.postForJson(RESOURCE_URI_USER_CREATE, req);
	}

	/**
	 * ユーザ取得 REST API
	 *
	 * @param deviceId デバイスID
	 * @return responseBody レスポンスボディ
	 */
	String getRequest(String deviceId) {
		setHeader();
		return super.get(String.format(RESOURCE_URI_USER_FMT, deviceId));
	}

	/**
	 * ユーザ更新 REST API。ボディは {"ext": ユーザ情報} です。
	 *
	 * @param ext ユーザ情報
	 * @param deviceId デバイスID
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String putRequest(JSONObject ext, String deviceId) throws MbaasSystemException {
		JSONObject req = new JSONObject();
		try {
			req.put("ext", ext);
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
		setHeader();
		return super.put(String.format(RESOURCE_URI_USER_FMT, deviceId), req);
	}

	/**
	 * デバイス情報更新 REST API。OS・アプリ・SDKのバージョンと機種はヘッダで送られ、
	 * ボディは {"registrationId": 登録ID} です。
	 *
	 * @param deviceId デバイスID
	 * @param registrationId プッシュ通知の登録ID
	 * @return responseBody レスポンスボディ
	 * @throws MbaasSystemException 想定外のエラー
	 */
	String putDeviceRequest(String deviceId, String registrationId) throws MbaasSystemException {
		JSONObject req = new JSONObject();
		try {
			req.put("registrationId", registrationId);
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
		setHeader();
		return super.put(String.format(RESOURCE_URI_USER_DEVICE_FMT, deviceId), req);
	}
}
