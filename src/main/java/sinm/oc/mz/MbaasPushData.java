/*
 * Holds one push message, built either from a received RemoteMessage or from an entry of the
 * message list. Its fields are set once in the package-private constructor and only read
 * afterwards. Custom parameters map each key to all of its values in arrival order. getParameter
 * returns the first of those values and getMultiParameters returns all of them, and both return
 * null for an absent key.
 */
package sinm.oc.mz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * プッシュ情報を保持するクラスです。
 * @api
 */
public final class MbaasPushData implements Serializable {
	private String messageId;
	private String msgTypeId;
	private String msgTypeName;
	private String message;
	private Date deliveryDate;
	/**
	 * The parameters map is never null when MbaasPush builds the object.
	 */
	private HashMap<String, ArrayList<String>> parameters;

	MbaasPushData(final String messageId, final String msgTypeId,
			final String msgTypeName, final String message, final Date deliveryDate,
			final HashMap<String, ArrayList<String>> parameters) {
		super();
		this.messageId = messageId;
		this.msgTypeId = msgTypeId;
		this.msgTypeName = msgTypeName;
		this.message = message;
		this.deliveryDate = deliveryDate;
		this.parameters = parameters;
	}

	/**
	 * プッシュ配信日時
	 * @return Date
	 * @api
	 */
	public Date getDeliveryDate() {
		return deliveryDate;
	}

	/**
	 * プッシュ通知のメッセージ
	 * @return String
	 * @api
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * プッシュのメッセージID
	 * @return String
	 * @api
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * プッシュのメッセージタイプID
	 * @return String
	 * @api
	 */
	public String getMsgTypeId() {
		return msgTypeId;
	}

	/**
	 * プッシュのメッセージタイプ名
	 * @return String
	 * @api
	 */
	public String getMsgTypeName() {
		return msgTypeName;
	}

	/**
	 * プッシュのパラメータ（複数の場合）を取得します。
	 * @param key 取得対象parameterのkey
	 * @return プッシュのパラメータ(複数)
	 */
	public String[] getMultiParameters(String key){
		ArrayList<String> list = parameters.get(key);

		if(list == null) {
			return null;
		} else {
			String[] ary = new String[list.size()];
			// toArray fills the presized array, so callers get a separate array and changes to it
			// leave the map alone.
			ary = list.toArray(ary);
			return ary;
		}
	}

	/**
	 * プッシュのパラメータ（一つ）を取得します。
	 * @param key 取得対象parameterのkey
	 * @return プッシュのパラメータ
	 */
	public String getParameter(String key){
		ArrayList<String> list = parameters.get(key);

		if(list == null) {
			return null;
		} else {
			// Lists are created only when a value is added, so index 0 always exists.
			return list.get(0);
		}
	}
}
