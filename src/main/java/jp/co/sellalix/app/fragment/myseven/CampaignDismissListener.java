/*
 * Opens the campaign notice modal once the popup it is attached to is dismissed, using the image
 * URL, id and link URL held by the callback.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.widget.PopupWindow;

/**
 * キャンペーン表示コールバック
 */
class CampaignDismissListener implements PopupWindow.OnDismissListener {
    final CampaignNoticeCallback callback;

    CampaignDismissListener(CampaignNoticeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        callback.fragment.startModalWithArguments(106, CampaignNoticeFragment.class, CampaignNoticeFragment.createArguments(callback.imageUrl, callback.id, callback.linkUrl));
    }
}
