/*
 * Builds a lookup of pickup content entries keyed by type from the app property list. It also
 * carries the paging state that the pickup screen reads and updates between page requests: a
 * more-pages flag and the last recommend cursor. The manager wraps one inner store created in its
 * constructor and forwards hasMore, setHasMore and updateLastLineInfos to it. Campaign entries are
 * all filed under the key "000" and recommend entries under their own type, so a later entry with
 * the same key replaces an earlier one.
 */
package jp.co.sellalix.app.fragment.campaign;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import jp.co.sellalix.app.model.api.request.campaign.CampaignLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.request.recommend.RecommendLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.pickup.GetRecomendContentListResponse;

/**
 * 特集情報を所持するクラス.
 */
public class PickupContentManager {

    private PickupContentStore store;

    /**
     * コンストラクタ.
     *
     * @param contentInfos ContentInfo(概要情報)
     */
    public PickupContentManager(List<AppProperty.PickupContent> contentInfos) {
        store = new PickupContentStore(contentInfos);
    }

    /**
     * 内部クラスを取得する.
     *
     * @return PickupContentStore
     */
    public PickupContentStore getStore() {
        return store;
    }

    public boolean hasMore() {
        return store.isHasMore();
    }

    public void setHasMore(boolean hasMore) {
        store.setHasMore(hasMore);
    }

    public void updateLastLineInfos(GetRecomendContentListResponse.LastLineInfos lastLineInfos) {
        // lastLineInfos must not be null here, since its fields are read directly; only the
        // recommend part is kept by the store.
        store.updateLastInfos(lastLineInfos.recommendLastInfo, lastLineInfos.campaignLastInfo);
    }

    /**
     * ContentInfos(概要情報)から、タイプ毎のコンテンツのMapを作成する内部クラス
     */
    public class PickupContentStore {
        /**
         * Keyed by content type, or "000" for campaign content; filled only in the constructor.
         */
        private HashMap<String, AppProperty.PickupContent> contentsByType = new HashMap<>(); //SysCodeType(String), ContentsInfo
        private RecommendLstPrevsLstLineInfo lastRecommendInfo;
        private boolean hasMore;
        private PickupContentStore(List<AppProperty.PickupContent> contentInfos) {
            //ContentInfoから、SysCode毎のContentsInfoを作成する
            if(contentInfos != null) {
                for (AppProperty.PickupContent contentsInfo : contentInfos) {
                    if (contentsInfo.isCampaignContent()) {
                        // All campaign entries share one key, so only the last campaign entry in
                        // the list is kept.
                        contentsByType.put("000", contentsInfo); //キャンペーンのタイプ＝000固定
                    } else if (contentsInfo.isRecommendContent()) {
                        // Entries that are neither campaign nor recommend content are dropped and
                        // have no label.
                        contentsByType.put(contentsInfo.type, contentsInfo);
                    }
                }
            }
            // A fresh store assumes more pages exist and has no cursor, so the first request
            // starts from the beginning.
            hasMore = true;
            lastRecommendInfo = null;
        }

        public int getPageSize() {
            // The page size is fixed; the fragment's own checks on page fullness and scroll count
            // also use 20.
            return 20;
        }

        private void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        /**
         * 対象タイプのタイトルのデータを返す.
         *
         * @param type タイプ
         * @return タイトル
         */
        public String getLabel(String type) {
            // A null or empty type returns null without a map lookup, and so does a type with no
            // stored entry.
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            AppProperty.PickupContent contentsInfo = contentsByType.get(type);
            if (contentsInfo == null) {
                return null;
            }
            return contentsInfo.label;
        }

        public String getLabelIconPath(Context context, String type) {
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            AppProperty.PickupContent contentsInfo = contentsByType.get(type);
            if (contentsInfo == null) {
                return null;
            }
            // Uses the same lookup as getLabel; the full path is built by the content entry with
            // the given Context.
            return contentsInfo.getLabelIconFullPath(context);
        }

        public RecommendLstPrevsLstLineInfo getLastRecommendInfo() {
            return lastRecommendInfo;
        }

        boolean isHasMore() {
            return hasMore;
        }

        void updateLastInfos(RecommendLstPrevsLstLineInfo recommendInfo, CampaignLstPrevsLstLineInfo ignored) {
            // A null cursor keeps the previous one, so a response without recommend info does not
            // reset paging; the campaign cursor is never stored.
            if(recommendInfo != null) this.lastRecommendInfo = recommendInfo;
        }
    }
}
