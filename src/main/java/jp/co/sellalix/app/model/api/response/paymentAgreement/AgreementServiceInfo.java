/*
 * Carries the agreement data that Gson fills from a payment-agreement response: three strings, one
 * each for the JSON keys agrmnt_smi_term_ver, mstnw_term_cntns_url and mstnw_term_ver.
 * GetAgreementResponse and RegisterAgreementResponse both use it as their service-info type, so a
 * change here affects both responses.
 */
package jp.co.sellalix.app.model.api.response.paymentAgreement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class AgreementServiceInfo extends APIModelBase {

	//依言契約版数
	@Expose
	@SerializedName("agrmnt_smi_term_ver")	
	private String mAgrmntSmiTermVer;
	//規約URL
	@Expose
	@SerializedName("mstnw_term_cntns_url")	
	private String mMstnwTermCntnsUrl;
	//規約版数
	@Expose
	@SerializedName("mstnw_term_ver")	
	private String mMstnwTermVer;
	
	/**
	 * @return mAgrmntSmiTermVer
	 */
	public String getmAgrmntSmiTermVer() {
		return mAgrmntSmiTermVer;
	}

	/**
	 * @return mMstnwTermCntnsUrl
	 */
	public String getmMstnwTermCntnsUrl() {
		return mMstnwTermCntnsUrl;
	}

	/**
	 * @return mMstnwTermVer
	 */
	public String getmMstnwTermVer() {
		return mMstnwTermVer;
	}

	/**
	 * @param mAgrmntSmiTermVer セットする mAgrmntSmiTermVer
	 */
	public void setmAgrmntSmiTermVer(String mAgrmntSmiTermVer) {
		this.mAgrmntSmiTermVer = mAgrmntSmiTermVer;
	}

	/**
	 * @param mMstnwTermCntnsUrl セットする mMstnwTermCntnsUrl
	 */
	public void setmMstnwTermCntnsUrl(String mMstnwTermCntnsUrl) {
		this.mMstnwTermCntnsUrl = mMstnwTermCntnsUrl;
	}

	/**
	 * @param mMstnwTermVer セットする mMstnwTermVer
	 */
	public void setmMstnwTermVer(String mMstnwTermVer) {
		this.mMstnwTermVer = mMstnwTermVer;
	}

	
}
