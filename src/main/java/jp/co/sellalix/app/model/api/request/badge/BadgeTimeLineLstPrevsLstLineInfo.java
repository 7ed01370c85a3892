package jp.co.sellalix.app.model.api.request.badge;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * バッヂタイムライン取得APIリクエスト タイムライン前画面最終行情報<br/>
 * <p>
 *
 */
public class BadgeTimeLineLstPrevsLstLineInfo{
	
	/** バッヂゲージを取得したタイムスタンプ */
	@SerializedName("badge_gauge_get_tmp")
	private String mBadgeGaugeGetTmp;
	
	/** バッヂタイムライン図柄のID */
	@SerializedName("badge_time_line_id")
	private String mBadgeTimeLineId;

	/**
	 * 
	 * コンストラクタ<br/>
	 * タイムライン前画面最終行情報<br/>
	 * <p>
	 * 
	 * @param badgeGaugeGetTmp
	 * 			バッジゲージ取得タイムスタンプ
	 * @param badgeTimeLineId
	 * 			タイムラインID
	 */
	public BadgeTimeLineLstPrevsLstLineInfo(String badgeGaugeGetTmp,String badgeTimeLineId){
		// The setters are private, so both values are fixed at construction. The object is sent
		// inside the timeline request under badge_time_line_lst_prevs_lst_line_info.
		setBadgeGaugeGetTmp(badgeGaugeGetTmp);
		setBadgeTimeLineId(badgeTimeLineId);
	}
	
	/**
	 * 
	 * Setter<br/>
	 * バッヂゲージを取得したタイムスタンプ<br/>
	 * <p>
	 * 
	 * @param badgeGaugeGetTmp
	 * 			バッジゲージ取得タイムスタンプ
	 */
	private void setBadgeGaugeGetTmp(String badgeGaugeGetTmp){
		this.mBadgeGaugeGetTmp = badgeGaugeGetTmp;
	}
	
	/**
	 * 
	 * Setter<br/>
	 * バッヂタイムライン図柄のID<br/>
	 * <p>
	 * 
	 * @param badgeTimeLineId
	 * 			タイムラインID
	 */
	private void setBadgeTimeLineId(String badgeTimeLineId){
		this.mBadgeTimeLineId = badgeTimeLineId;
	}

	/**
	 * 
	 * Getter<br/>
	 * バッヂゲージを取得したタイムスタンプ<br/>
	 * <p>
	 * 
	 * @return 	
	 * 			バッジゲージ取得タイムスタンプ
	 */
	public String getBadgeGaugeGetTmp(){
		// The timestamp is kept as a string and sent as given. If it is null, the default Gson
		// leaves it out of the POST body.
		return mBadgeGaugeGetTmp;
	}
	
	/**
	 * 
	 * Getter<br/>
	 * バッヂタイムライン図柄のID<br/>
	 * <p>
	 * 
	 * @return 	
	 * 			タイムラインID
	 */
	public String getBadgeTimeLineId(){
		return mBadgeTimeLineId;
	}
}
