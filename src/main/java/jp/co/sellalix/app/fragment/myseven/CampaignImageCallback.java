package jp.co.sellalix.app.fragment.myseven;

import com.squareup.picasso.Callback;
import jp.co.sellalix.app.common.Logger;

/**
 * Shows the campaign notice once its image has loaded. The notice is delayed if a popup is open.
 */
class CampaignImageCallback implements Callback {

    final MySevenFragment fragment;
    final String imageUrl;
    final String id;
    final String linkUrl;

    CampaignImageCallback(MySevenFragment fragment, String imageUrl, String id, String linkUrl) {
        this.fragment = fragment;
        this.imageUrl = imageUrl;
        this.id = id;
        this.linkUrl = linkUrl;
    }

    @Override
    public void onError(Exception e) {
        Logger.logDebug("campaign image url = " + imageUrl);
        Logger.logError(e);
    }

    @Override
    public void onSuccess() {
        // Stops a second load from showing the notice again after it was shown or queued.
        if(!fragment.campaignNoticePending){
            return;
        }
        
        // Set before the popup check, so it is true even when the dialog is deferred.
        fragment.campaignNoticeShown = true;
        Logger.logDebug("CampaignNotice imageUrl:"+imageUrl+", id:"+id+", linkUrl:"+linkUrl);
        
        // Wait for a popup that is still showing to close before showing the notice
        if(fragment.popupWindows != null && fragment.popupWindows.size() != 0 && fragment.popupWindows.get(0).isShowing()){
            // Only the first popup is checked. Setting its dismiss listener replaces any listener
            // it had before.
            fragment.popupWindows.get(0).setOnDismissListener(new CampaignDismissListener(new CampaignNoticeCallback(fragment, imageUrl, id, linkUrl)));
        }else{
            fragment.startModalWithArguments(106, CampaignNoticeFragment.class, CampaignNoticeFragment.createArguments(imageUrl, id, linkUrl));
        }

        fragment.campaignNoticePending = false;
    }
}
