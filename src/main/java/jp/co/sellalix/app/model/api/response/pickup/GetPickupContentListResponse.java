/*
 * Wraps the pickup content list response and builds request-side line infos from its last entries.
 * hasContents guards the other methods, so getContents and getLastContentIndex give null and -1
 * for a missing or empty list. getLastLineInfos scans backwards for the last recommendation and
 * the last campaign entry.
 */
package jp.co.sellalix.app.model.api.response.pickup;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.request.campaign.CampaignLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.request.recommend.RecommendLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * ピックアップコンテンツ一覧取得 response
 *
 *
 */
public class GetPickupContentListResponse extends ResponseModel<PickupContentInfoList> {

	/*
	 * キャンペーンの情報を表す
	 */
	private static String CONTENT_TYPE_CAMPAIGN = "1";

	/*
	 * レコメンドの情報を表す
	 */
	private static String CONTENT_TYPE_RECOMMEND = "0";

	/**
	 * 一番末尾にあるコンテンツのインデックスを取得する
	 *
	 * @return
	 * @see hasContents()
	 * @see getContents()
	 */
	private int getLastContentIndex() {
		// With three entries this gives 2; with none, -1.
		return hasContents() ? getContents().size() - 1 : -1;
	}

	/**
	 * コンテンツ一覧を取得する
	 *
	 * @return
	 */
	public ArrayList<PickupContentInfo> getContents() {
		return hasContents() ? getServiceInfo().getPickupContentInfoList() : null;
	}

	/**
	 * 一番末尾にあるコンテンツをもとに newInstance で使用するのに必要な情報を取得する
	 *
	 * @return
	 */
	public LastLineInfos getLastLineInfos() {
		LastLineInfos ret = new LastLineInfos();

		// A missing or empty list returns both slots as null.
		if (!hasContents()) {
			return ret;
		}

		final int index = getLastContentIndex();

		// With types 0,1,0,1 at indexes 0 to 3, index 3 fills the campaign slot, index 2 fills the
		// recommend slot, and then the loop stops.
		for (int i = index; i >= 0; --i) {
			PickupContentInfo target = getContents().get(i);

			// A slot is filled only while it is null, so the last entry of each type wins; if
			// newInstance yields null, an earlier entry of that type is tried.
			if (ret.recommendLastInfo == null && target.getCntnsType().equals(CONTENT_TYPE_RECOMMEND)) {
				ret.recommendLastInfo = RecommendLstPrevsLstLineInfo.newInstance(target);
			} else if (ret.campaignLastInfo == null && target.getCntnsType().equals(CONTENT_TYPE_CAMPAIGN)) {
				ret.campaignLastInfo = CampaignLstPrevsLstLineInfo.newInstance(target);
			}

			if (ret.campaignLastInfo != null && ret.recommendLastInfo != null) {
				break;
			}
		}

		return ret;
	}

	/**
	 * コンテンツが存在するかどうか
	 *
	 * @return
	 */
	public boolean hasContents() {
		return getServiceInfo() != null
				&& getServiceInfo().getPickupContentInfoList() != null
				&& getServiceInfo().getPickupContentInfoList().size() > 0;
	}

	/**
	 * @see getLastLineInfos()
	 *
	 */
	public class LastLineInfos {
		/**
		 * A slot stays null when no entry of that type is found.
		 */
		public RecommendLstPrevsLstLineInfo recommendLastInfo =
				null;
		public CampaignLstPrevsLstLineInfo campaignLastInfo =
				null;
	}
}
