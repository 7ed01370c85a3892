/*
 * Wraps the recommended content list response and turns its last usable entry into a
 * RecommendLstPrevsLstLineInfo. hasContents guards the accessors, and getLastLineInfos scans
 * backwards, keeping the first entry for which newInstance gives a non-null result.
 */
package jp.co.sellalix.app.model.api.response.pickup;

import java.util.ArrayList;

import jp.co.sellalix.app.model.api.request.campaign.CampaignLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.request.recommend.RecommendLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;

/**
 * おすすめコンテンツ一覧取得
 *
 *
 */
public class GetRecomendContentListResponse extends ResponseModel<RecomendContentInfoList> {

	/*
	 * キャンペーンの情報を表す
	 */
	private static String CONTENT_TYPE_CAMPAIGN = "1";

	/*
	 * レコメンドの情報を表す
	 */
	private static String CONTENT_TYPE_RECOMMEND = "0";

	/*
	 * 一番末尾にあるコンテンツのインデックスを取得する
	 * @return
	 */
	private int getLastContentIndex() {
		// For example, 4 entries give 3 and an empty list gives -1.
		return hasContents() ? getContents().size() - 1 : -1;
	}

	/**
	 * コンテンツ一覧を取得する
	 *
	 * @return
	 */
	public ArrayList<RecomendContentInfo> getContents() {
		return hasContents() ? getServiceInfo().getRecomendContentInfoList() : null;
	}

	/**
	 * The campaign slot is never set here and always stays null.
	 */
	public LastLineInfos getLastLineInfos() {
		LastLineInfos ret = new LastLineInfos();

		if (!hasContents()) {
			return ret;
		}

		final int index = getLastContentIndex();

		// 末尾から順に、情報が生成できる最初のコンテンツを探す
		for (int i = index; i >= 0; --i) {
			RecomendContentInfo target = getContents().get(i);

			// Each pass overwrites the slot, so if no entry converts, it ends as null.
			ret.recommendLastInfo = RecommendLstPrevsLstLineInfo.newInstance(target);

			if (ret.recommendLastInfo != null) {
				break;
			}
		}

		return ret;
	}

	/**
	 * True only when the service info is non-null and holds a non-empty list.
	 */
	public boolean hasContents() {
		return getServiceInfo() != null
				&& getServiceInfo().getRecomendContentInfoList() != null
				&& getServiceInfo().getRecomendContentInfoList().size() > 0;
	}

	/**
	 * @see getLastLineInfos()
	 *
	 */
	public class LastLineInfos {
		public RecommendLstPrevsLstLineInfo recommendLastInfo =
				null;
		public CampaignLstPrevsLstLineInfo campaignLastInfo =
				null;
	}
}
