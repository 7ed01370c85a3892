/*
 * Holds the common status block of an API response, with Gson annotations mapping the JSON keys
 * messageCode, message, resultCode and validateMessages onto the fields. validate treats the
 * response as successful when resultCode matches either of the two success codes.
 * getDialogErrorMessage formats the result code, message code and message into one line for error
 * display.
 */
package jp.co.sellalix.app.model.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class CommonInfo extends APIModelBase {
	@Expose
	@SerializedName("messageCode")
	private String messageCode;

	@Expose
	@SerializedName("message")
	private String message;

	@Expose
	@SerializedName("resultCode")
	private String resultCode;
	
	@Expose
	@SerializedName("validateMessages")
	private Map<String, String> mValidateMessages;
	
	public static final String SUCCESS_RESULT_CODE1 = "000";
	public static final String SUCCESS_RESULT_CODE2 = "050";

	/**
	 * エラー時のメッセージを取得する
	 * @return
	 * 	エラー時のメッセージ
	 */
	public String getDialogErrorMessage(){
		return String.format("CommonInfoError resultCode:%s messageCode:%s message:%s", resultCode, messageCode, message);
	}
	
	public String getMessageCode() {
		return messageCode;
	}
	public String getMessage() {
		return message;
	}
	public String getResultCode() {
		return resultCode;
	}
	
	
	public Map<String, String> getValidateMessages() {
		return mValidateMessages;
	}
	
	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}
	public void setMessage(String message) {
		this.message = message;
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
		// Calling equals on the constant means a null resultCode returns false instead of
		// throwing. A response with no code therefore counts as a failure.
		if(SUCCESS_RESULT_CODE1.equals(getResultCode())){
			return true;
		}else if(SUCCESS_RESULT_CODE2.equals(getResultCode())) {
			return true;
		}
		return false;
	}
}
