/*
 * Shows a full-screen badge achievement screen. Arguments built from a BadgeAchieveInfo are read
 * in onCreate, and the layout's AchieveAnimBadgeView gets the badge name and rank text. The badge
 * image is loaded into an off-screen ImageView whose bitmap is passed to the badge view, so the
 * animation starts only after a successful load. The close button finishes the hosting activity,
 * and the toolbar is turned off.
 */
package jp.co.sellalix.app.fragment.myseven.badge;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import java.io.IOException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.badge.BadgeAchieveInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.badge.AchieveAnimBadgeView;

public class BadgeAchievementFragment extends BaseFragment {

    private String badgeId;
    private int badgeImageResId;
    private String badgeImageUrl;
    private String badgeTitle;
    private String achieveText;

    /**
     * Keys written here must match those read in onCreate. No "badgeImageResId" entry is written,
     * so a fragment built from these arguments reads 0 for it and takes the URL path.
     */
    public static Bundle createArguments(BadgeAchieveInfo badgeAchieveInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("badgeId", badgeAchieveInfo.badgeId);
        bundle.putString("badgeImageUrl", badgeAchieveInfo.badgeImgUrl);
        bundle.putString("badgeTitle", badgeAchieveInfo.badgeName);
        bundle.putString("badgeRank", badgeAchieveInfo.currentRankName);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null id or title becomes an empty string, so the tracking screen name and the badge
        // label never receive null.
        badgeId = getArguments().getString("badgeId") == null ? "" : getArguments().getString("badgeId");
        badgeImageResId = getArguments().getInt("badgeImageResId");
        badgeImageUrl = getArguments().getString("badgeImageUrl");
        badgeTitle = getArguments().getString("badgeTitle") == null ? "" : getArguments().getString("badgeTitle");
        // The rank name fills the rank_achieve format string to form the achievement line.
        achieveText = getString(R.string.rank_achieve, getArguments().getString("badgeRank"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badge_achievement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        final AchieveAnimBadgeView badgeView = (AchieveAnimBadgeView) view.findViewById(R.id.badgeView);
        // Without the badge view there is nothing to show, so image loading and text setup are
        // skipped; the close button listener is already attached by this point.
        if (badgeView == null) {
            return;
        }

        try {
            // This ImageView is never added to the layout; it only serves as a load target whose
            // drawable is read back in the callback.
            ImageView imageView = new ImageView(getContext());
            // A non-zero resource id takes precedence over the URL. With id 0 and a null URL no
            // image is loaded and the animation never starts, though the texts are still set.
            if (badgeImageResId != 0) {
                ImageLoader.loadResource(getContext(), badgeImageResId, imageView, createImageCallback(badgeView, imageView));
            } else if (badgeImageUrl != null) {
                ImageLoader.loadImage(getContext(), badgeImageUrl, imageView, createImageCallback(badgeView, imageView));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        badgeView.setAchieveText(achieveText);
        badgeView.setBadgeName(badgeTitle);
    }

    private Callback createImageCallback(final AchieveAnimBadgeView badgeView, final ImageView imageView) {
        return new Callback() {
            @Override
            public void onSuccess() {
                // The loaded drawable is cast to BitmapDrawable and its bitmap is handed to the
                // badge view before the delayed start.
                badgeView.setBadgeBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
                // The animation start waits show_card_anim_time milliseconds after the bitmap is
                // set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        badgeView.startAnimation();
                    }
                }, badgeView.getResources().getInteger(R.integer.show_card_anim_time));
            }

            @Override
            public void onError(Exception e) {
                // Load failures are only logged, leaving the badge without an image or animation.
                Logger.logError(e);
            }
        };
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getTrackingScreenName() {
        // The badge id, empty when absent, is formatted into the tracking screen name.
        return getString(R.string.screen_name_myseven_badge_get, badgeId);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return null;
    }

    public SEJToolbar.ButtonType getToolbarButtonType() {
        return null;
    }
}
