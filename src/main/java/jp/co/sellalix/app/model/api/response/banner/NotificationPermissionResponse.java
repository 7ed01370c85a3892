/*
 * Decides whether a notification-permission message should appear on the coupon list or the
 * campaign screen. Gson fills one NotificationPermissionInfo per screen from the coupon and
 * campaign keys. The caller then passes the current Fragment to setDispScreen, which fixes which
 * of the two entries isValid and getMessage consult. isValid is true only when that entry's
 * disp_cntl is "0" and its message is non-empty. If no screen has been set, isValid is false and
 * getMessage returns an empty string.
 */
package jp.co.sellalix.app.model.api.response.banner;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.campaign.CampaignFragment;
import jp.co.sellalix.app.fragment.coupon.CouponListFragment;
import jp.co.sellalix.app.model.api.response.ResponseModel;

public class NotificationPermissionResponse extends ResponseModel {
    private enum DispScreen {
        COUPON_LIST, CAMPAIGN
    }

    private static final String NOTIFICATION_PERMISSION_STATE_SHOW = "0";
    private static final String NOTIFICATION_PERMISSION_STATE_HIDE = "1";

    @SerializedName("coupon")
    private NotificationPermissionInfo mNotificationPermissionForCoupon;

    @SerializedName("campaign")
    private NotificationPermissionInfo mNotificationPermissionForCampaign;

    /**
     * Null until setDispScreen recognises a fragment; a later call with any other fragment keeps
     * the screen already set.
     */
    private DispScreen mDispScreen;

    /**
     * A null info makes getDispCntl throw, and a null disp_cntl makes the string switch throw;
     * both are logged and read as hidden, as is any value other than "0".
     */
    private boolean isDisp(NotificationPermissionInfo notificationPermission) {
        try {
            switch (notificationPermission.getDispCntl()) {
                case NOTIFICATION_PERMISSION_STATE_SHOW:
                    return true;
                case NOTIFICATION_PERMISSION_STATE_HIDE:
                default:
                    return false;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return false;
    }

    private boolean isValidMessage(NotificationPermissionInfo notificationPermission) {
        try {
            return notificationPermission.getMessage() != null && !notificationPermission.getMessage().isEmpty();
        } catch (Exception e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * With no screen set this returns an empty string, but a set screen whose JSON entry was
     * missing gives null, so isValid is the check that rules out both cases.
     */
    public String getMessage() {
        if (mDispScreen == null) return "";
        switch (mDispScreen) {
            case COUPON_LIST: {
                return mNotificationPermissionForCoupon == null ? null : mNotificationPermissionForCoupon.getMessage();
            }
            case CAMPAIGN: {
                return mNotificationPermissionForCampaign == null ? null : mNotificationPermissionForCampaign.getMessage();
            }
            default:
                return "";
        }
    }

    public boolean isValid() {
        if (mDispScreen == null) return false;
        switch (mDispScreen) {
            case COUPON_LIST: {
                return isDisp(mNotificationPermissionForCoupon) && isValidMessage(mNotificationPermissionForCoupon);
            }
            case CAMPAIGN: {
                return isDisp(mNotificationPermissionForCampaign) && isValidMessage(mNotificationPermissionForCampaign);
            }
            default:
                return false;
        }
    }

    public void setDispScreen(Fragment fragment) {
        if (fragment instanceof CouponListFragment) {
            mDispScreen = DispScreen.COUPON_LIST;

        } else if (fragment instanceof CampaignFragment) {
            mDispScreen = DispScreen.CAMPAIGN;
        }
    }
}
