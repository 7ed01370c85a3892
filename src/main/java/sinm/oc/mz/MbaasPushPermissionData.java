package sinm.oc.mz;

/**
 * パーミッション情報を保持するクラスです
 * @api
 */
public final class MbaasPushPermissionData {

	/** プッシュメッセージタイプID */
	private String MsgTypeId;
	/** プッシュメッセージタイプ名 */
	private String MsgTypeName;
	/** パーミッション 許可(true) 不許可(false) */
	private boolean permission;

	MbaasPushPermissionData(final String msgTypeId, final String msgTypeName, final boolean permission) {
		super();
		this.MsgTypeId = msgTypeId;
		this.MsgTypeName = msgTypeName;
		this.permission = permission;
	}

	/**
	 * プッシュのメッセージタイプIDを取得します。
	 * @return プッシュのメッセージタイプID
	 * @api
	 */
	public String getMsgTypeId() {
		return MsgTypeId;
	}

	/**
	 * プッシュのメッセージタイプ名を取得します。
	 * @return プッシュのメッセージタイプ名
	 * @api
	 */
	public String getMsgTypeName() {
		return MsgTypeName;
	}

	/**
	 * プッシュのメッセージタイプパーミッションを取得します。
	 * @return プッシュのパーミッション
	 * @api
	 */
	public boolean getPermission() {
		return permission;
	}

	/**
	 * プッシュのパーミッションを設定します。
	 * @param permission パーミッション
	 */
	public void setPermission(boolean permission) {
		this.permission = permission;
	}

	/**
	 * Leaves MsgTypeName null. Used for update responses and merged local data.
	 */
	MbaasPushPermissionData(final String msgTypeId, final boolean permission) {
		super();
		this.MsgTypeId = msgTypeId;
		this.permission = permission;
	}

}
