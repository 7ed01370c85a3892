/*
 * Shows a full-screen badge-earned screen: createArguments packs a BadgeAchieveInfo into a Bundle,
 * and onCreate reads those values back into fields, replacing a null id or title with an empty
 * string. onViewCreated loads the badge image into a detached ImageView, either from a resource id
 * or from a URL, and on success passes the bitmap to the animated badge view, then starts its
 * animation after a delay read from resources. The close button finishes the hosting activity, and
 * the toolbar getters return null with the toolbar disabled.
 */
package jp.co.sellalix.app.fragment.myseven.badge;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Callback;

import java.io.IOException;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.badge.BadgeAchieveInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.badge.AchieveAnimBadgeView;

public class BadgeAchieveFragment extends BaseFragment {

    private String badgeId;
    private int badgeImageResId;
    private String badgeImageUrl;
    private String badgeTitle;
    private String achieveText;

    /**
     * The bundle never contains badgeImageResId, so a fragment given these arguments reads 0 for
     * it and loads the image from the URL.
     */
    public static Bundle createArguments(BadgeAchieveInfo badge) {

        Bundle bundle = new Bundle();
        bundle.putString("badgeId", badge.badgeId);
        bundle.putString("badgeImageUrl", badge.badgeImgUrl);
        bundle.putString("badgeTitle", badge.badgeName);
        bundle.putString("badgeRank", badge.currentRankName);

        return bundle;
    }

    @Override
    protected String getScreenName() {
        // Formats the analytics screen name with the badge id, which onCreate sets to an empty
        // string when the argument is missing.
        return getString(R.string.screen_name_myseven_badge_get, badgeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        badgeId = getArguments().getString("badgeId") == null ? "" : getArguments().getString("badgeId");
        badgeImageResId = getArguments().getInt("badgeImageResId");
        badgeImageUrl = getArguments().getString("badgeImageUrl");
        badgeTitle = getArguments().getString("badgeTitle") == null ? "" : getArguments().getString("badgeTitle");

        // The rank name is formatted into the achievement text once here; the view only receives
        // the finished string.
        achieveText = getString(R.string.rank_achieve, getArguments().getString("badgeRank"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badge_achievement, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) getActivity().finish();
            }
        });

        AchieveAnimBadgeView createStampView = view.findViewById(R.id.badgeView);
        if (createStampView == null) return;

        ImageView imageView;
        try {
            // The ImageView is never added to the layout; it serves as a load target, and its
            // drawable is later read in the callback.
            imageView = new ImageView(getContext());
            // A non-zero resource id takes priority; with neither an id nor a URL, nothing is
            // loaded and the animation never starts.
            if (badgeImageResId != 0) {
                ImageLoader.loadResource(getContext(),
                        badgeImageResId, imageView,
                        createImageCallback(createStampView, imageView));
            } else if(badgeImageUrl != null) {
                ImageLoader.loadImage(getContext(), badgeImageUrl, imageView, createImageCallback(createStampView, imageView));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        createStampView.setAchieveText(achieveText);
        createStampView.setBadgeName(badgeTitle);

        // The analytics event is sent each time the view is created, whether or not the image
        // loads.
        getSEJApplication().sendAppsFlyerEvent(getString(R.string.appsflyer_event_myseven_badge_get));
    }

    private Callback createImageCallback(AchieveAnimBadgeView badgeView, ImageView imageView) {
        return new Callback() {
            @Override
            public void onError(Exception e) {
                Logger.logError(e);
            }

            @Override
            public void onSuccess() {
                // The loaded drawable is cast to BitmapDrawable to get the bitmap; this depends on
                // the loader putting a bitmap drawable into the ImageView.
                badgeView.setBadgeBitmap(((BitmapDrawable) imageView.getDrawable()).getBitmap());
                // Handler() binds to the calling thread's looper, so the animation starts on the
                // thread that delivered the success callback, after the configured delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        badgeView.startAnimation();
                    }
                }, badgeView.getResources().getInteger(R.integer.show_card_anim_time));
            }
        };
    }

    @Nullable
    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return null;
    }

    @Nullable
    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return null;
    }

    @Nullable
    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }
}
