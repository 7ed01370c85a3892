package jp.co.sellalix.app.model.api.request.badge;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * バッヂ取得APIリクエスト 前画面最終行情報<br/>
 * <p>
 *
 */
public class BadgeLstPrevsLstLineInfo{
	
	/** マイセブントップ画面で表示しているバッヂの表示順 */
	@SerializedName("badge_disp_ordr")
	private int mBadgeDispOrdr;
	
	/** マイセブントップ画面で表示しているバッヂのID */
	@SerializedName("badge_id")
	private String mBadgeId;

	/**
	 * 
	 * コンストラクタ<br/>
	 * 前画面最終行情報<br/>
	 * <p>
	 * 
	 * @param badgeDispOrdr
	 * 			マイセブントップ画面で表示しているバッヂの表示順
	 * @param badgeId
	 * 			マイセブントップ画面で表示しているバッヂのID
	 */
	public BadgeLstPrevsLstLineInfo(int badgeDispOrdr,String badgeId){
		// The setters are private, so both values are fixed at construction. The object is sent
		// inside the badge list request under badge_lst_prevs_lst_line_info.
		setBadgeDispOrdr(badgeDispOrdr);
		setBadgeId(badgeId);
	}
	
	/**
	 * 
	 * Setter<br/>
	 * マイセブントップ画面で表示しているバッヂの表示順<br/>
	 * <p>
	 * 
	 * @param badgeDispOrdr
	 * 			バッジ表示順
	 */
	private void setBadgeDispOrdr(int badgeDispOrdr){
		this.mBadgeDispOrdr = badgeDispOrdr;
	}
	
	/**
	 * 
	 * Setter<br/>
	 * マイセブントップ画面で表示しているバッヂのID<br/>
	 * <p>
	 * 
	 * @param badgeId
	 * 			バッジID
	 */
	private void setBadgeId(String badgeId){
		this.mBadgeId = badgeId;
	}

	/**
	 * 
	 * Getter<br/>
	 * マイセブントップ画面で表示しているバッヂの表示順<br/>
	 * <p>
	 * 
	 * @return 	
	 * 			マイセブントップ画面で表示しているバッヂの表示順
	 */
	public int getBadgeDispOrdr(){
		// The int order is always written to the JSON. A null badge ID is left out by the default
		// Gson used for POST bodies.
		return mBadgeDispOrdr;
	}
	
	/**
	 * 
	 * Getter<br/>
	 * マイセブントップ画面で表示しているバッヂのID<br/>
	 * <p>
	 * 
	 * @return 	
	 * 			マイセブントップ画面で表示しているバッヂのID
	 */
	public String getBadgeId(){
		return mBadgeId;
	}
}
