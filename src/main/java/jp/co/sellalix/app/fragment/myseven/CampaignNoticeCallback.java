/*
 * Handles the end of the Picasso campaign image load. On success, and only while the fragment
 * still has a notice pending and is attached, it marks the notice as shown and opens the notice
 * modal. If the first popup window is showing, the modal waits until that popup is dismissed;
 * otherwise it opens at once. A failed load only logs the URL and the exception.
 */
package jp.co.sellalix.app.fragment.myseven;

import com.squareup.picasso.Callback;

import jp.co.sellalix.app.common.Logger;

/**
 * キャンペーン告知画像読み込みのコールバック
 */
class CampaignNoticeCallback implements Callback {
    final MySevenFragment fragment;
    final String imageUrl;
    final String id;
    final String linkUrl;

    CampaignNoticeCallback(MySevenFragment fragment, String imageUrl, String id, String linkUrl) {
        this.fragment = fragment;
        this.imageUrl = imageUrl;
        this.id = id;
        this.linkUrl = linkUrl;
    }

    @Override
    public void onSuccess() {

        if ((fragment.campaignNoticePending == true) && fragment.isAdded()) {

            fragment.campaignNoticeShown = true;

            Logger.logInfo("CampaignNotice imageUrl:" + imageUrl + ", id:" + id + ", linkUrl:" + linkUrl);

            // 表示中のポップアップがあれば閉じた後に告知を表示する
            if (fragment.popupWindows != null && fragment.popupWindows.size() != 0 && fragment.popupWindows.get(0).isShowing()) {
                fragment.popupWindows.get(0).setOnDismissListener(new CampaignDismissListener(this));

            } else {
                fragment.startModalWithArguments(106, CampaignNoticeFragment.class, CampaignNoticeFragment.createArguments(imageUrl, id, linkUrl));
            }

            // The flag is cleared once the modal is opened or deferred, so any later success
            // callback fails the check above and cannot open the notice twice.
            fragment.campaignNoticePending = false;
        }
    }

    @Override
    public void onError(Exception e) {
        Logger.logInfo("campaign image url = " + imageUrl);
        Logger.logError(e);
    }
}
