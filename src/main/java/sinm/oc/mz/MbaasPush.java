/*
 * Entry point for push features, built around a list of message-type permissions stored on the
 * device through MbaasEnvironment. The list is a JSON array string of {msgTypeId, value} entries,
 * and it is read by getLocalPermissions and written by saveLocalPermissions. getPermissions
 * fetches the message types from the server and lays the stored choices over them.
 * updatePermissions merges the caller's choices into the stored list, saves it, and then sends it
 * to the server in the background, saving whatever the server returns. parse checks an incoming
 * RemoteMessage before building an MbaasPushData, and the async methods run the blocking calls on
 * an AsyncTask and report through a callback.
 */
package sinm.oc.mz;

import android.os.AsyncTask;

import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasParamException;
import sinm.oc.mz.exception.MbaasPushException;
import sinm.oc.mz.exception.MbaasSystemException;

/**
 * プッシュ機能クラスです。
 * <p>パーミッションの取得・更新と、プッシュ通知の取得を行います。</p>
 * @api
 */
public final class MbaasPush {
	/** プッシュ通知パラメータ：プッシュ通知の内容 */
	private static final String PUSH_CONTENTS = "contents";
	/** プッシュ通知パラメータ：プッシュ通知配信日時 */
	private static final String PUSH_DELIVERY_DATE = "deliveryStartedAt";
	/**
	 * Key of the member ID in received message data. When it is present, the message is accepted
	 * only for the matching logged-in member.
	 */
	private static final String PUSH_MEMBER_ID = "memberId";
	/**
	 * Key of the message body. It is read from the received data and from the "contents" object of
	 * listed messages.
	 */
	private static final String PUSH_MESSAGE = "message";
	private static final String PUSH_MESSAGE_ID = "messageId";
	/**
	 * Key of the message type ID. It is shared by received data, server responses and the stored
	 * permission entries, where it pairs with PUSH_PERMISSION_VALUE.
	 */
	private static final String PUSH_MSG_TYPE_ID = "msgTypeId";
	private static final String PUSH_MSG_TYPE_NAME = "msgTypeName";
	/**
	 * Key of the custom parameters, which are a JSON array of key/value objects parsed by
	 * makePushMessageParameterMap.
	 */
	private static final String PUSH_PARAMETERS = "parameters";
	/** 前測：Jsonで送られた、カスタムパラメータ内のキー */
	private static final String PUSH_PARAMETERS_KEY = "key";
	/** 前測：Jsonで送られた、カスタムパラメータ内のバリュー */
	private static final String PUSH_PARAMETERS_VALUE = "value";
	/**
	 * Key of the type name in entries from the message-type query. Update responses are not read
	 * for a name.
	 */
	private static final String PUSH_PERMISSION_NAME = "name";
	/**
	 * Key of the boolean permission in stored and sent entries. convert writes it and
	 * makeMsgTypeIdMap reads it back.
	 */
	private static final String PUSH_PERMISSION_VALUE = "value";

	/**
	 * Key of the array that wraps the permissions, both in the update request body and inside the
	 * update response's "result" object.
	 */
	private static final String PUSH_PERMISSIONS = "permissions";
	/** クラス名 */
	private static final String TAG = MbaasPush.class.getSimpleName();
	/** プッシュ通知REST */
	private static MbaasPushResource mbaasPushResource = MbaasPushResource.getInstance();

	/**
	 * 直接のインスタンス化を抑制します。
	 * @api
	 */
	private MbaasPush() {
	}

	/**
	 * アプリ上のパーミッションを非同期で取得します。
	 * @param callback パーミッション取得完了時に実行されるコールバックインタフェース
	 * @api
	 */
	public static void asyncGetPermissions(final IMbaasCallback<List<MbaasPushPermissionData>> callback) {
		MbaasLog.d(TAG, "asyncGetPermissions");

		// doInBackground runs getPermissions off the main thread, and onPostExecute then passes on
		// either the list or the exception, never both. With a null callback the result is
		// dropped.
		new AsyncTask<Void, Void, Void>() {
			private MbaasException exceptionToBeThrown;
			// The empty list is only a starting value. On failure the callback receives null, not
			// this list.
			private List<MbaasPushPermissionData> permissionDataList = new ArrayList<MbaasPushPermissionData>();

			@Override
			protected Void doInBackground(final Void... params) {
				try {
					this.permissionDataList = MbaasPush.getPermissions();
				} catch (MbaasException e) {
					this.exceptionToBeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				if (callback != null) {
					if (this.exceptionToBeThrown != null) {
						callback.onComplete(null, this.exceptionToBeThrown);
					} else {
						callback.onComplete(this.permissionDataList, null);
					}
				}
			}
		}.execute();
	}

	/**
	 * プッシュ受信メッセージ一覧を非同期で取得します。
	 * @param callback プッシュ受信メッセージ取得完了時に実行されるコールバックインタフェース
	 * @api
	 */
	public static void asyncGetPushMessages(final IMbaasCallback<List<MbaasPushData>> callback) {
		MbaasLog.d(TAG, "asyncGetPushMessages");

		// Same pattern as asyncGetPermissions, wrapping getPushMessages.
		new AsyncTask<Void, Void, Void>() {
			private MbaasException exceptionTobeThrown;
			private List<MbaasPushData> pushDataList = new ArrayList<MbaasPushData>();

			@Override
			protected Void doInBackground(final Void... params) {
				try {
					this.pushDataList = MbaasPush.getPushMessages();
				} catch (MbaasException e) {
					this.exceptionTobeThrown = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				if (callback != null) {
					if (this.exceptionTobeThrown != null) {
						callback.onComplete(null, this.exceptionTobeThrown);
					} else {
						callback.onComplete(this.pushDataList, null);
					}
				}
			}
		}.execute();
	}

	/**
	 * Sends the stored permissions to the server with no callback. MbaasException and
	 * JSONException are only logged, and only a non-blank, parsable response rewrites the stored
	 * list.
	 */
	private static void asyncUpdatePermissions() {
		MbaasLog.d(TAG, "asyncUpdatePermissions");

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				List<MbaasPushPermissionData> permissionDataList = new ArrayList<MbaasPushPermissionData>();
				try {
					String deviceId = MbaasEnvironment.getDeviceId();
					JSONArray localPermissions = getLocalPermissions();
					JSONObject jsonObject = new JSONObject();
					// The request body has the shape {"permissions": [{"msgTypeId": ..., "value":
					// ...}, ...]}, taken straight from storage.
					jsonObject.put(PUSH_PERMISSIONS, localPermissions);
					// The device ID fills the users/%s path, even though the resource parameter is
					// named applicationId.
					String resultString = MbaasPush.mbaasPushResource.pushUpdatePermissions(deviceId,
							jsonObject);
					// A blank response ends the task without touching storage.
					if(StringUtil.isNullOrBlank(resultString)) {
						MbaasLog.d(TAG, "fail to updatePermissions");
						return null;
					}

					// Only result.permissions is read. The server decides which IDs are kept, and
					// their values come from storage, with true for any ID not stored. For
					// example, stored {A:false} and a response listing A and B gives {A:false,
					// B:true}.
					JSONArray getUpdatePermissionJsonArray = new JSONObject(resultString).getJSONObject(
							"result").getJSONArray(PUSH_PERMISSIONS);
					permissionDataList = parseResponseFromUpdatePermission(getUpdatePermissionJsonArray);
					saveLocalPermissions(permissionDataList);
				} catch(MbaasException e) {
					String msg = e.getMessage();
					if(msg != null) {
						MbaasLog.d(TAG, msg);
					}
				} catch(JSONException e) {
					MbaasLog.d(TAG, e.getMessage());
				}
				return null;
			}
		}.execute();
	}

	/**
	 * 受け取ったプッシュ通知を検証します。
	 * @param remoteMessage 受け取ったプッシュ情報
	 * @throws MbaasException MbaaS共通エラー
	 * @see sinm.oc.mz.exception
	 * @api
	 */
	@SneakyThrows
	private static void checkReceiveData(final RemoteMessage remoteMessage) throws MbaasPushException {
		MbaasLog.d(TAG, "checkReceiveData");

		String receivedSenderId = remoteMessage.getFrom();

		//sender_id が不一致
		if (!MbaasEnvironment.getProjectNumber().equals(receivedSenderId)) {
			throw new MbaasPushException(MbaasPushException.Code.MESSAGE_INVALID);
		}

		//受け取ったメッセージのパーミッションの有無を確認
		String receivedMsgTypeId = remoteMessage.getData().get(PUSH_MSG_TYPE_ID);
		// isPermission answers true for types with no stored entry, so only types stored as false
		// are refused.
		if (!isPermission(receivedMsgTypeId)) {
			throw new MbaasPushException(MbaasPushException.Code.MESSAGE_TYPE_NOT_ALLOWED);
		}

		//受け取ったmemberIdの検証
		String receivedMemberId = remoteMessage.getData().get(PUSH_MEMBER_ID);
		// A missing or blank memberId skips the member checks. Otherwise the device must be logged
		// in as exactly that member, and both failures raise the same code.
		if (!StringUtil.isNullOrBlank(receivedMemberId)) {
			if (!MbaasMember.isLogin()) {
				throw new MbaasPushException(MbaasPushException.Code.LOGIN_AUTHENTICATION_REQUIRED);
			}
			if (!(receivedMemberId.equals(MbaasEnvironment.getMemberId()))) {
				throw new MbaasPushException(MbaasPushException.Code.LOGIN_AUTHENTICATION_REQUIRED);
			}
		}
	}

	/**
	 * 指定したDataからJsonArrayを構築します。
	 * @param permissionDataList JsonArrayに変換したいDataList
	 * @return JsonArrayを返します。
	 * @throws MbaasSystemException MbaaS共通エラー
	 * @see sinm.oc.mz.exception
	 */
	private static JSONArray convert(final List<MbaasPushPermissionData> permissionDataList)
			throws MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "convert");

		// Null is refused and an empty list gives an empty array. Each entry becomes {msgTypeId,
		// value}, the shape makeMsgTypeIdMap reads, and msgTypeName is not written, so names never
		// reach storage.
		if (permissionDataList == null) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK,
					String.format("%s is required.", "permissionDataList"), "permissionDataList");
		} else if (permissionDataList.size() == 0) {
			return new JSONArray();
		}

		JSONArray jsonArray = new JSONArray();

		try {
			for (int i = 0; i < permissionDataList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				MbaasPushPermissionData pushPermissionData =  permissionDataList.get(i);
				jsonObject.put(PUSH_MSG_TYPE_ID, pushPermissionData.getMsgTypeId());
				jsonObject.put(PUSH_PERMISSION_VALUE, pushPermissionData.getPermission());
				jsonArray.put(jsonObject);
			}
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
		return jsonArray;
	}

	/**
	 * PushMessageDataの作成処理をします。
	 * @param remoteMessage プッシュ通知のメッセージの値
	 * @return pushMessageDataを返します
	 * @api
	 */
	private static MbaasPushData createPushData(final RemoteMessage remoteMessage) {
		// Every field comes from the data map, so a missing key yields a null field.
		String receivedMsgTypeId = remoteMessage.getData().get(PUSH_MSG_TYPE_ID);
		String receivedMessageId = remoteMessage.getData().get(PUSH_MESSAGE_ID);
		String receivedMessageName = remoteMessage.getData().get(PUSH_MSG_TYPE_NAME);
		String receivedMessage = remoteMessage.getData().get(PUSH_MESSAGE);
		String receivedParameters = remoteMessage.getData().get(PUSH_PARAMETERS);

		HashMap<String, ArrayList<String>> parametersMap = new HashMap<String, ArrayList<String>>();
		// Missing or blank parameters leave an empty map, so the MbaasPushData getters get a
		// non-null map.
		if (!StringUtil.isNullOrBlank(receivedParameters)) {
			// JSON解析
			parametersMap = makePushMessageParameterMap(receivedParameters);
		}

		// The date is the moment of parsing on the device, not the server's deliveryStartedAt used
		// in parsePushMessages.
		return new MbaasPushData(receivedMessageId, receivedMsgTypeId, receivedMessageName, receivedMessage, new Date(), parametersMap);
	}

	/**
	 * 端末に保存されたパーミッションを取得します
	 * @throws MbaasSystemException MbaaS共通エラー
	 * @see sinm.oc.mz.exception
	 */
	private static JSONArray getLocalPermissions() throws MbaasSystemException {
		MbaasLog.d(TAG, "getLocalPermissions");

		// When nothing is stored the result is an empty array, which callers read as "no stored
		// choices". A stored string that is not a JSON array is raised as SDK_ERROR.
		String permission = MbaasEnvironment.getPermissions();
		if (StringUtil.isNullOrBlank(permission)) {
			return new JSONArray();
		}

		try{
			return new JSONArray(permission);
		}catch(JSONException e){
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
	}

	/**
	 * アプリ上のパーミッションを取得します。
	 * @return プッシュのパーミション情報リスト
	 * @throws MbaasParamException MbaaS共通エラー
	 * @throws MbaasSystemException MbaaS共通エラー
	 * @see sinm.oc.mz.exception
	 * @api
	 */
	public static List<MbaasPushPermissionData> getPermissions()
			throws MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "getPermissions");

		String applicationId = MbaasEnvironment.getAppId();
		// Requests push/{appId}/msgTypes and expects {"result": [{"msgTypeId", "name"}, ...]},
		// where a blank response is an SDK error.
		String getPermissionString = MbaasPush.mbaasPushResource.getMsgTypeControllerRequest(applicationId);

		if (StringUtil.isNullOrBlank(getPermissionString)) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new Exception("getPermission response is null."));
		}
		ArrayList<MbaasPushPermissionData> returnDataList;
		JSONArray jsonArray;
		try{
			jsonArray = new JSONObject(getPermissionString).getJSONArray("result");
			returnDataList = parseResponseFromGetPermission(jsonArray);
			// Saving replaces the stored list with the server's list. Stored types the server no
			// longer returns are dropped, and stored values for the returned types are kept.
			saveLocalPermissions(returnDataList);
		}catch(JSONException e){
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
		return returnDataList;
	}

	/**
	 * プッシュ受信メッセージ一覧を取得します。
	 * @return プッシュ受信メッセージ情報のリスト
	 * @throws MbaasAuthException MbaaS共通エラー
	 * @throws MbaasSystemException MbaaS共通エラー
	 * @see sinm.oc.mz.exception
	 * @api
	 */
	public static List<MbaasPushData> getPushMessages() throws MbaasAuthException,
			MbaasSystemException {
		MbaasLog.d(TAG, "getPushMessages");

		String deviceId = MbaasEnvironment.getDeviceId();
		// The device ID is the path key for the message list, so without one the call is refused
		// before any request is made.
		if (StringUtil.isNullOrBlank(deviceId)) {
			throw new MbaasAuthException(
					MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
					"application not authenticated."
			);
		}

		try {
			String getPushMessageString = MbaasPush.mbaasPushResource.getPushMessages(deviceId);
			// The response must be an object holding a "result" array, and anything else becomes
			// SDK_ERROR.
			JSONArray jsonArray = new JSONObject(getPushMessageString).getJSONArray("result");
			return parsePushMessages(jsonArray);
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
	}

	/**
	 * 対象のmsgTypeIdのメッセージが許可されているかを確認します。
	 * @param msgTypeId 対象となるmsgTypeId
	 * @return 許可されている、またはパーミッションが未保存の場合 true
	 */
	private static boolean isPermission(final String msgTypeId) throws MbaasSystemException {
		MbaasLog.d(TAG, "isPermission");

		// Storage is re-read on every check.
		HashMap<String, Boolean> jsonMsgTypeIdMap = makeMsgTypeIdMap(getLocalPermissions());
		if (jsonMsgTypeIdMap.containsKey(msgTypeId)) {
			// Unboxing is sound because makeMsgTypeIdMap fills values only from getBoolean, which
			// never yields null.
			return jsonMsgTypeIdMap.get(msgTypeId);
		}

		return true;
	}

	/**
	 * key(msgTypeId):value パーミッションのマップを生成します。
	 * @param jsonArray 加工対象データ
	 * @return パーミッションのマップ
	 * @throws MbaasSystemException JSONParseError時エラー
	 * @api
	 */
	private static HashMap<String, Boolean> makeMsgTypeIdMap(final JSONArray jsonArray) throws MbaasSystemException {
		MbaasLog.d(TAG, "makeMsgTypeIdMap");

		// Null or empty input gives an empty map. With duplicate IDs the later entry wins, and a
		// missing key or a non-boolean value raises SDK_ERROR.
		if(jsonArray == null || jsonArray.length() == 0){
			return new HashMap<String, Boolean>();
		}
		HashMap<String, Boolean> msgTypeIdMap = new HashMap<String, Boolean>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				msgTypeIdMap.put(jsonObject.getString(PUSH_MSG_TYPE_ID),
						jsonObject.getBoolean(PUSH_PERMISSION_VALUE));
			}
		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}

		return msgTypeIdMap;
	}

	/**
	 * key:[value] のカスタムマップを生成します。
	 * @param receivedParameters 取得したカスタムパラメータ(JSON)
	 * @return カスタムパラメータのマップ
	 * @api
	 */
	@SneakyThrows
	private static HashMap<String, ArrayList<String>> makePushMessageParameterMap(final String receivedParameters) {
		// Input must be a JSON array of {key, value} objects. For example,
		// [{"key":"a","value":"1"},{"key":"a","value":"2"}] becomes {a:["1","2"]}. Malformed input
		// escapes through @SneakyThrows as MbaasSystemException.
		try {
			JSONArray jsonArray = new JSONArray(receivedParameters);
			HashMap<String, ArrayList<String>> pushMessageParameterMap = new HashMap<String, ArrayList<String>>();

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String keyStr = jsonObj.getString(PUSH_PARAMETERS_KEY);
				String valueStr = jsonObj.getString(PUSH_PARAMETERS_VALUE);

				ArrayList<String> valueList;
				// Repeated keys collect their values in arrival order, so every list in the map
				// has at least one element.
				if (pushMessageParameterMap.containsKey(keyStr)) {
					valueList = pushMessageParameterMap.get(keyStr);
				} else {
					valueList = new ArrayList<String>();
				}

				valueList.add(valueStr);
				pushMessageParameterMap.put(keyStr, valueList);
			}
			return pushMessageParameterMap;

		} catch (JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
	}

	/**
	 * プッシュ通知の処理をします。
	 * @param remoteMessage 受け取ったプッシュ情報
	 * @return プッシュ通知情報
	 * @throws MbaasException MbaaS共通エラー
	 * @see sinm.oc.mz.exception
	 * @api
	 */
	@SneakyThrows
	public static MbaasPushData parse(final RemoteMessage remoteMessage) {
		// @SneakyThrows lets checked exceptions leave undeclared, and the catch rethrows them
		// unchanged. Validation always runs before construction, so a rejected message builds
		// nothing.
		MbaasLog.d(TAG, "parse");
		try {
			checkReceiveData(remoteMessage);
			return createPushData(remoteMessage);
		} catch (MbaasException e) {
			throw e;
		}
	}

	/**
	 * JSONArrayをPushMessageDataにパースします
	 * @param jsonArray JSONArray
	 * @return プッシュ通知一覧
	 * @api
	 */
	private static List<MbaasPushData> parsePushMessages(final JSONArray jsonArray) throws MbaasSystemException {
		try {
			List<MbaasPushData> dataList = new ArrayList<MbaasPushData>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				// Each entry needs messageId, msgTypeId, msgTypeName, deliveryStartedAt and
				// contents.message. One missing field or unparsable date fails the whole list.
				String messageId = jsonObj.getString(PUSH_MESSAGE_ID);
				String msgTypeId = jsonObj.getString(PUSH_MSG_TYPE_ID);
				String msgTypeName = jsonObj.getString(PUSH_MSG_TYPE_NAME);
				String deliveryDateStr = jsonObj.getString(PUSH_DELIVERY_DATE);
				Date deliveryDate = DateUtil.strToDate(deliveryDateStr);

				JSONObject contents = jsonObj.getJSONObject(PUSH_CONTENTS);
				String message = contents.getString(PUSH_MESSAGE);
				HashMap<String, ArrayList<String>> parameters;
				// A null or absent parameters field gives an empty map rather than an error.
				if (contents.isNull(PUSH_PARAMETERS)) {
					parameters = new HashMap<String, ArrayList<String>>();
				} else {
					String receivedParameters = contents.getString(PUSH_PARAMETERS);
					parameters = makePushMessageParameterMap(receivedParameters);
				}

				dataList.add(new MbaasPushData(messageId, msgTypeId, msgTypeName,
						message, deliveryDate, parameters));
			}
			return dataList;

		} catch (ParseException | JSONException e) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
	}

	/**
	 * getPermissionリクエスト時のパースを行います
	 * @param inputJsonArray レスポンス情報
	 * @return PushMessagePermissionData型の配列
	 * @throws MbaasSystemException JSONParseError時エラー
	 * @api
	 */
	private static ArrayList<MbaasPushPermissionData> parseResponseFromGetPermission(final JSONArray inputJsonArray) throws MbaasSystemException {
		MbaasLog.d(TAG, "parseResponseFromGetPermission");

		if(inputJsonArray == null){
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new Exception("getPermission response is null."));
		}
		ArrayList<MbaasPushPermissionData> pushPermissionDataList = new ArrayList<MbaasPushPermissionData>();
		// The name comes from the server and the value comes from storage, with true for unstored
		// IDs. For example, stored {A:false} and a server response of A and B gives A:false and
		// B:true.
		HashMap<String, Boolean> jsonMsgTypeIdMap = makeMsgTypeIdMap(getLocalPermissions());
		try{
			for (int i = 0; i < inputJsonArray.length(); i++) {
				JSONObject jsonObject = inputJsonArray.getJSONObject(i);
				String resultMsgTypeId = jsonObject.getString(PUSH_MSG_TYPE_ID);
				String resultMsgTypeName = jsonObject.getString(PUSH_PERMISSION_NAME);
				MbaasPushPermissionData tempData;
				if (jsonMsgTypeIdMap.containsKey(resultMsgTypeId)) {
					tempData = new MbaasPushPermissionData(resultMsgTypeId, resultMsgTypeName,
							jsonMsgTypeIdMap.get(resultMsgTypeId));
				} else {
					tempData = new MbaasPushPermissionData(resultMsgTypeId, resultMsgTypeName, true);
				}
				pushPermissionDataList.add(tempData);
			}
		}catch(JSONException e){
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
		return pushPermissionDataList;
	}

	/**
	 * updatePermissionリクエスト時のパースを行います
	 * @param inputJsonArray updatePermissionリクエスト時のレスポンス
	 * @return PushMessagePermissionData型の配列
	 * @throws MbaasSystemException SDK内のエラー
	 * @api
	 */
	private static ArrayList<MbaasPushPermissionData> parseResponseFromUpdatePermission(
			final JSONArray inputJsonArray) throws MbaasSystemException {
		MbaasLog.d(TAG, "parseResponseFromUpdatePermission");

		// Same merge as parseResponseFromGetPermission, but through the two-argument constructor,
		// so msgTypeName stays null.
		ArrayList<MbaasPushPermissionData> pushPermissionDataList = new ArrayList<MbaasPushPermissionData>();
		HashMap<String, Boolean> jsonMsgTypeIdMap = makeMsgTypeIdMap(getLocalPermissions());
		try{
			for (int i = 0; i < inputJsonArray.length(); i++) {
				JSONObject jsonObject = inputJsonArray.getJSONObject(i);
				String resultMsgTypeId = jsonObject.getString(PUSH_MSG_TYPE_ID);
				MbaasPushPermissionData tempData;
				if (jsonMsgTypeIdMap.containsKey(resultMsgTypeId)) {
					tempData = new MbaasPushPermissionData(resultMsgTypeId,
							jsonMsgTypeIdMap.get(resultMsgTypeId));
				} else {
					tempData = new MbaasPushPermissionData(resultMsgTypeId, true);
				}
				pushPermissionDataList.add(tempData);
			}
		}catch(JSONException e){
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
		}
		return pushPermissionDataList;
	}

	/**
	 * パーミッションを端末に保存します。
	 * @param permissionDataList パーミッション保存対象データ
	 * @throws MbaasParamException permissionDataList が null の場合
	 * @throws MbaasSystemException JSON変換時のエラー
	 * @see sinm.oc.mz.MbaasEnvironment
	 */
	private static void saveLocalPermissions(List<MbaasPushPermissionData> permissionDataList) throws MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "saveLocalPermissions");
		// The stored list is cleared first, so an empty list leaves nothing stored.
		MbaasEnvironment.deletePermissions();

		if (permissionDataList == null) {
			throw new MbaasParamException(MbaasParamException.Code.BLANK, String.format("%s is required.", "permissionDataList"), "permissionDataList");
		} else if (permissionDataList.size() == 0) {
			return;
		}

		// Stored as the JSON string of convert's array, the form getLocalPermissions parses back.
		String permissionString = convert(permissionDataList).toString();
		MbaasEnvironment.setPermissions(permissionString);
	}

	/**
	 * アプリに保存されたパーミッションを更新します。
	 * @param permissionDataList パーミッション更新対象データ（ListDataの順序は問いません）
	 * @throws MbaasParamException MbaaS内部エラー
	 * @throws MbaasSystemException MbaaS内部システムエラー
	 * @see sinm.oc.mz.exception
	 * @api
	 */
	public static void updatePermissions(List<MbaasPushPermissionData> permissionDataList)
			throws MbaasParamException, MbaasSystemException {
		MbaasLog.d(TAG, "updatePermissions");

		if (permissionDataList == null) {
			throw new MbaasParamException(
					MbaasParamException.Code.BLANK,
					String.format("%s is required.", "permissionDataList"),
					"permissionDataList");
		}
		List<MbaasPushPermissionData> updatedPermissionDataList = new ArrayList<MbaasPushPermissionData>();
		JSONArray localPermissionJsonArray = getLocalPermissions();
		// With nothing stored, the input is saved as given.
		if(localPermissionJsonArray.length() == 0){
			//空配列
			updatedPermissionDataList.addAll(permissionDataList);
		} else{
			//すでにパーミッションが１つ以上格納されている状態（もしくはPushPermissionDataListが空の状態）
				try {
					// Only stored IDs are walked, so input IDs that are not stored yet are
					// dropped. For example, stored {A:true, B:true} with input {B:false, C:false}
					// saves {A:true, B:false}.
					HashMap<String, Boolean> inputPermissionDataMap = makeMsgTypeIdMap(convert(permissionDataList));
					for(int i = 0; i < localPermissionJsonArray.length(); i++){
						JSONObject localPermissionJsonObject = localPermissionJsonArray.getJSONObject(i);
						String jsonMsgTypeId = localPermissionJsonObject.getString(PUSH_MSG_TYPE_ID);
						MbaasPushPermissionData tempData = null;
						if(inputPermissionDataMap.containsKey(jsonMsgTypeId)){
							tempData = new MbaasPushPermissionData(jsonMsgTypeId, inputPermissionDataMap.get(jsonMsgTypeId));
						} else {
							tempData = new MbaasPushPermissionData(jsonMsgTypeId, localPermissionJsonObject.getBoolean(PUSH_PERMISSION_VALUE));
						}
						updatedPermissionDataList.add(tempData);
					}
				} catch(JSONException e){
					throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
				}
		}
		// Saving locally first means isPermission uses the new choices at once, whatever the
		// background update later does.
		saveLocalPermissions(updatedPermissionDataList);
		// Returns at once, and a successful server response later overwrites the stored list.
		asyncUpdatePermissions();
	}
}
