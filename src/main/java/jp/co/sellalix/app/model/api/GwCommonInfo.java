/*
 * Holds a response status block that Gson maps from the keys exeDate, message_code, result_code
 * and exeTime. validate succeeds only when resultCode equals the single success code kept in a
 * private constant. getDialogErrorMessage builds an error line from the result code, message code
 * and execution date.
 */
package jp.co.sellalix.app.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GwCommonInfo extends APIModelBase {
	@Expose
	@SerializedName("exeDate")
	private String exeDate;

	@Expose
	@SerializedName("message_code")
	private String messageCode;

	@Expose
	@SerializedName("result_code")
	private String resultCode;
	
	@Expose
	@SerializedName("exeTime")
	private String exeTime;

	private static final String SUCCESS_RESULT_CODE1 = "S00";

	/**
	 * エラー時のメッセージを取得する
	 * @return
	 * 	エラー時のメッセージ
	 */
	public String getDialogErrorMessage(){
		return String.format("CommonInfoError resultCode:%s messageCode:%s exeDate:%s", resultCode, messageCode, exeDate);
	}
	
	
	public String getExeDate() {
		return exeDate;
	}
	public String getMessageCode() {
		return messageCode;
	}
	public String getResultCode() {
		return resultCode;
	}
	
	
	
	public void setExeDate(String exeDate) {
		this.exeDate = exeDate;
	}
	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	@Override
	/**
	 * 正常か否かを返す
	 * @return
	 * 	正常応答の時はtrue、異常があるときはfalseを返す
	 */
	public boolean validate() {
		// A null result code, or any other code, falls through to false. exeTime does not appear
		// in the error message.
		if(SUCCESS_RESULT_CODE1.equals(getResultCode())){
			return true;
		}
		return false;
	}
}
