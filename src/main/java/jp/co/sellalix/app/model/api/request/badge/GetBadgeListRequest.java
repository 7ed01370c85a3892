/*
 * Builds the badge list request. The constructor packs the token, display count, boot flag and
 * previous-screen last-line info into an inner wrapper. Gson serializes that wrapper under one
 * top-level key for the POST body inherited from RequestModel. getGetParams reads the same wrapper
 * fields to build a query string. setOnetimeToken replaces only the token, so the other fields
 * stay as built.
 */
package jp.co.sellalix.app.model.api.request.badge;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class GetBadgeListRequest extends RequestModel {

	/** バッジ取得リクエスト内情報 */
	@SerializedName("badge_lst_refr_yokyu_ivo")
	private GetBadgeListRequestWrapper mRequestWrapper;
	
	/**
	 * 
	 * コンストラクタ<br/>
	 * バッヂ取得APIのリクエストを作成する<br/>
	 * <p>
	 * 
	 * @param onetimeToken
	 * 			ワンタイムトークン
	 * @param dispItemNumb
	 * 			表示する件数
	 * @param mySevenBootFlg
	 * 			マイセブントップからの利用可能バッヂ起動か否かを示すフラグ
	 * @param badgeLstPrevsLstLineInfo
	 * 			前画面最終行情報
	 */
	public GetBadgeListRequest(String onetimeToken, int dispItemNumb, String mySevenBootFlg,
			BadgeLstPrevsLstLineInfo badgeLstPrevsLstLineInfo){
		// All request data lives in the wrapper, so the JSON body nests every field inside the
		// badge_lst_refr_yokyu_ivo object instead of at the top level.
		mRequestWrapper = new GetBadgeListRequestWrapper(onetimeToken, dispItemNumb, mySevenBootFlg, badgeLstPrevsLstLineInfo);
	}
	
	@Override
	public String getGetParams() {
		String params = "";
		// Values are inserted as they are, with no encoding step, and the last-line info object
		// goes in through string concatenation. For example, token abc, count 20, flag 1 and null
		// info give
		// ?onetime_token=abc&disp_item_numb=20&my_seven_boot_flg=1&badge_lst_prevs_lst_line_info=null.
		params = "?onetime_token=" + mRequestWrapper.mOnetimeToken 
				+ "&disp_item_numb=" + mRequestWrapper.mDispItemNumb
				+ "&my_seven_boot_flg=" + mRequestWrapper.mMySevenBootFlg
				+ "&badge_lst_prevs_lst_line_info=" + mRequestWrapper.mBadgeLstPrevsLstLineInfo;
		return params;
	}
	
	/**
	 * 
	 * Setter<br/>
	 * ワンタイムトークンの入力<br/>
	 * <p>
	 * 
	 * @param onetimeToken
	 * 			ワンタイムトークン
	 */
	public void setOnetimeToken(String onetimeToken){
		// Delegates to the wrapper, because the wrapper rather than this object holds the token
		// that is serialized and put in the query.
		mRequestWrapper.setOnetimeToken(onetimeToken);
	}

	/**
	 * 
	 * バッジ取得リクエストのリクエスト内情報<br/>
	 * <p>
	 *
	 */
	private class GetBadgeListRequestWrapper{
		/** ワンタイムトークン */
		@SerializedName("onetime_token")
		private String mOnetimeToken;
		
		/** 表示する件数 */
		@SerializedName("disp_item_numb")
		private int mDispItemNumb;

		/** マイセブントップからの利用可能バッジ起動か否かを示すフラグ */
		@SerializedName("my_seven_boot_flg")
		private String mMySevenBootFlg;
		
		/** 前画面最終行情報 */
		@SerializedName("badge_lst_prevs_lst_line_info")
		private BadgeLstPrevsLstLineInfo mBadgeLstPrevsLstLineInfo;
		
		/**
		 * 
		 * コンストラクタ<br/>
		 * バッジ取得APIリクエスト内情報を作成する。<br/>
		 * <p>
		 * 
		 * @param onetimeToken
		 * 			ワンタイムトークン
		 * @param dispItemNumb
		 * 			表示する件数
		 * @param mySevenBootFlg
		 * 			マイセブントップからの利用可能バッヂ起動か否かを示すフラグ
		 * @param badgeLstPrevsLstLineInfo
		 * 			前画面最終行情報
		 */
		GetBadgeListRequestWrapper(String onetimeToken, int dispItemNumb ,String mySevenBootFlg,
				BadgeLstPrevsLstLineInfo badgeLstPrevsLstLineInfo){
			mOnetimeToken = onetimeToken;
			mDispItemNumb = dispItemNumb;
			mMySevenBootFlg = mySevenBootFlg;
			mBadgeLstPrevsLstLineInfo = badgeLstPrevsLstLineInfo;
		}
		
		/**
		 * 
		 * Setter<br/>
		 * ワンタイムトークンの設定<br/>
		 * <p>
		 * 
		 * @param onetimeToken
		 * 			ワンタイムトークン
		 */
		public void setOnetimeToken(String onetimeToken){
			this.mOnetimeToken = onetimeToken;
		}
	}
}
