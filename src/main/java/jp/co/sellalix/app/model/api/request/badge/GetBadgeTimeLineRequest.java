/*
 * Builds the badge timeline request for one badge. The constructor stores the token, badge id,
 * display count and timeline last-line info in an inner wrapper. Gson nests that wrapper under a
 * single key when RequestModel turns the request into a POST body. getGetParams reads the same
 * wrapper fields in a fixed order for the query string. setOnetimeToken swaps in a new token
 * without rebuilding the wrapper.
 */
package jp.co.sellalix.app.model.api.request.badge;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.request.RequestModel;

public class GetBadgeTimeLineRequest extends RequestModel {

	/** バッヂタイムライン取得リクエスト内情報 */
	@SerializedName("badge_time_line_refr_yokyu_ivo")
	private GetBadgeTimeLineRequestWrapper mRequestWrapper;
	
	/**
	 * 
	 * コンストラクタ<br/>
	 * バッヂタイムライン取得APIのリクエストを作成する<br/>
	 * <p>
	 * 
	 * @param onetimeToken
	 * 			ワンタイムトークン
	 * @param badgeId
	 * 			バッジID
	 * @param dispItemNumb
	 * 			表示する件数
	 * @param badgeTimeLineLstPrevsLstLineInfo
	 * 			タイムライン前画面最終行情報
	 */
	public GetBadgeTimeLineRequest(String onetimeToken, String badgeId, int dispItemNumb, 
			BadgeTimeLineLstPrevsLstLineInfo badgeTimeLineLstPrevsLstLineInfo){
		// Keeping everything in the wrapper makes the JSON body one badge_time_line_refr_yokyu_ivo
		// object containing all four fields.
		mRequestWrapper = new GetBadgeTimeLineRequestWrapper(onetimeToken,badgeId, dispItemNumb, badgeTimeLineLstPrevsLstLineInfo);
	}
	
	@Override
	public String getGetParams() {
		String params = "";
		// Concatenation adds values with no encoding, and the last-line info object appears as its
		// string form. For example, token abc, badge B1, count 10 and null info give
		// ?onetime_token=abc&badge_id=B1&disp_item_numb=10&badge_time_line_lst_prevs_lst_line_info=null.
		params = "?onetime_token=" + mRequestWrapper.mOnetimeToken
				+ "&badge_id=" + mRequestWrapper.mBadgeId
				+ "&disp_item_numb=" + mRequestWrapper.mDispItemNumb
				+ "&badge_time_line_lst_prevs_lst_line_info=" + mRequestWrapper.mBadgeTimeLineLstPrevsLstLineInfo;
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
		// The token lives in the wrapper, so the change reaches both the JSON body and the query
		// string built afterwards.
		mRequestWrapper.setOnetimeToken(onetimeToken);
	}

	/**
	 * 
	 * バッヂタイムライン取得リクエストのリクエスト内情報<br/>
	 * <p>
	 *
	 */
	private class GetBadgeTimeLineRequestWrapper{
		/** ワンタイムトークン */
		@SerializedName("onetime_token")
		private String mOnetimeToken;
		
		/** バッヂID */
		@SerializedName("badge_id")
		private String mBadgeId;
		
		/** 表示する件数 */
		@SerializedName("disp_item_numb")
		private int mDispItemNumb;

		/** タイムライン前画面最終行情報 */
		@SerializedName("badge_time_line_lst_prevs_lst_line_info")
		private BadgeTimeLineLstPrevsLstLineInfo mBadgeTimeLineLstPrevsLstLineInfo;
		
		/**
		 * 
		 * コンストラクタ<br/>
		 * バッヂタイムライン取得APIリクエスト内情報を作成する。<br/>
		 * <p>
		 * 
		 * @param onetimeToken
		 * 			ワンタイムトークン
		 * @param badgeId
		 * 			バッジID
		 * @param dispItemNumb
		 * 			表示する件数
		 * @param badgeTimeLineLstPrevsLstLineInfo
		 * 			タイムライン前画面最終行情報
		 */
		GetBadgeTimeLineRequestWrapper(String onetimeToken, String badgeId ,int dispItemNumb ,
				BadgeTimeLineLstPrevsLstLineInfo badgeTimeLineLstPrevsLstLineInfo){
			mOnetimeToken = onetimeToken;
			mBadgeId = badgeId;
			mDispItemNumb = dispItemNumb;
			mBadgeTimeLineLstPrevsLstLineInfo = badgeTimeLineLstPrevsLstLineInfo;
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
