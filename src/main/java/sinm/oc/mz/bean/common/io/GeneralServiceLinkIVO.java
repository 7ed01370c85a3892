package sinm.oc.mz.bean.common.io;

/**
 * 汎用サービス連携の入力。
 */
public class GeneralServiceLinkIVO {

	/** サービス名 */
	private String serviceName;
	/** 入力オブジェクト */
	private Object ivo;

	/**
	 * サービス名を取得します。
	 * 
	 * @return サービス名
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * 入力オブジェクトを取得します。
	 * 
	 * @return 入力オブジェクト
	 */
	public Object getIvo() {
		return ivo;
	}
}
