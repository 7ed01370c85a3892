/*
 * Response body for the introduction benefits list. It holds a total count from "ttl_numb" and a
 * list in which each element wraps one IntroductionCampaignInfo under its own key, so an item is
 * reached as getList().get(i).getInfo().
 */
package jp.co.sellalix.app.model.api.response.introduction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.APIModelBase;

/**
 * [APIモデル]
 * 紹介特典一覧取得API
 * レスポンスモデル
 * 
 */
public class HoldIntroductionCampaignInfo extends APIModelBase {
	
	/**
	 * This is null when "intro_campaign_info_lst" is absent, so callers must check it before
	 * iterating.
	 */
	@Expose
	@SerializedName("intro_campaign_info_lst")
	private ArrayList<IntroductionCampaignInfoWrapper> list;
	
	/**
	 * The primitive int stays 0 when "ttl_numb" is absent, so a missing count looks the same as a
	 * real zero.
	 */
	@Expose
	@SerializedName("ttl_numb")
	private int number;
	
	public ArrayList<IntroductionCampaignInfoWrapper> getList() {
		return list;
	}

	public int getNumber() {
		return number;
	}

	public void setList(ArrayList<IntroductionCampaignInfoWrapper> list) {
		this.list = list;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Mirrors the extra JSON object level around each item. For example,
	 * [{"intro_campaign_info":{...}}] yields one wrapper whose getInfo() returns the parsed item.
	 */
	public class IntroductionCampaignInfoWrapper{
		
		@Expose
		@SerializedName("intro_campaign_info")
		private IntroductionCampaignInfo info;

		public IntroductionCampaignInfo getInfo() {
			return info;
		}

		public void setInfo(IntroductionCampaignInfo info) {
			this.info = info;
		}
		
	}
	
}
