/*
 * Shows a one-off campaign popup: an image from the arguments, close and detail buttons, and two
 * background areas that also react to taps. onViewCreated reads the arguments. If there is an
 * image URL, it loads the image and sizes it as a square that fits the screen width. It then
 * records the campaign as today's notice and shifts the popup container to sit just below the
 * vertical centre. Without arguments or an image URL the host activity is finished at once. Taps
 * either close the popup or route the stored link through handleDeepLink, and both paths end by
 * finishing the activity.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.response.campaign.CampaignNotice;
import jp.co.sellalix.app.view.SEJToolbar;

public class CampaignNoticeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled from the "campaign_link_url" argument in onViewCreated; onClick may replace it with a
     * default or a parsed value before it is handed to handleDeepLink.
     */
    private String linkUrl = "";

    /** *
     * 端末上の画面を終了する(自身のFragmentを閉じる) *
     */ private
    void closeSelf() {
        // Finishes the whole host activity rather than popping this fragment; does nothing if the
        // fragment is already detached.
        Activity activity = getActivity(); if (activity != null) {
            activity.finish(); } }

    /**
     * 引数生成メソッド
     *
     * @param campaignImageURL キャンペーン画像URL
     * @param campaignId キャンペーンID
     * @param campaignLinkURL キャンペーンリンクURL
     * @return 引数
     */
    public static Bundle createArguments(String campaignImageURL, String campaignId, String campaignLinkURL) {
        // These three keys must match the ones onViewCreated reads; a missing image URL there
        // makes the popup close itself immediately.
        Bundle args = new Bundle();
        args.putString("campaign_image_url", campaignImageURL);
        args.putString("campaign_id", campaignId);
        args.putString("campaign_link_url", campaignLinkURL);
        return args;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_campaign_notice);
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backgroundLayout:
            case R.id.closeButton:
                // Both the dim background and the close button count as a dismissal and send the
                // same analytics event before finishing.
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_campaign_popup_closed), getString(R.string.event_action_home_popup_pressed_close), null);
                closeSelf();
                break;
            case R.id.backgroundLineLayout:
            case R.id.detailButton:
            case R.id.campaignNoticeImage:
                // With no link supplied, a tap still opens something: the app's own scheme plus
                // the campaign host, built from string resources.
                if (linkUrl.isEmpty()) {
                    linkUrl = getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_campaign);
                }
                // SMS and gift scheme links are rewritten by parseSmsOrGiftUrl and send no
                // analytics here. Every other link, scheme or not, sends a "Campaign" hit carrying
                // the link.
                if (isSchemeUrl(linkUrl)) {
                    if (linkUrl.contains(getString(R.string.url_scheme_host_sms))) {
                        //SMSの場合
                        linkUrl = parseSmsOrGiftUrl(linkUrl);
                    } else if (linkUrl.contains(getString(R.string.url_scheme_host_gift))) {
                        //ギフトの場合
                        linkUrl = parseSmsOrGiftUrl(linkUrl);
                    } else {
                        //それ以外の場合
                        getSejApplication().sendGaHitOrScreen("Campaign"
                                , getString(R.string.event_action_home_popup), linkUrl);
                    }

                } else {
                    getSejApplication().sendGaHitOrScreen("Campaign"
                            , getString(R.string.event_action_home_popup), linkUrl);
                }
                // The deep link is dispatched first and the activity is finished afterwards, so
                // the navigation is requested while the fragment is still attached.
                handleDeepLink(linkUrl, getString(R.string.screen_name_home_campaign_article), getScreenName(), true);
                closeSelf();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campaign_notice, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When there are no arguments or the image URL is empty, the else branches finish the
        // activity instead.
        Bundle args = getArguments();
        if (args != null) {
            linkUrl = args.getString("campaign_link_url", "");

            ImageView imageView;
            String imageUrl = args.getString("campaign_image_url", "");
            if (!TextUtils.isEmpty(imageUrl)) {
                imageView = view.findViewById(R.id.campaignNoticeImage);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadInto(getContext(), imageView, imageUrl);

                View linearLayout = view.findViewById(R.id.backgroundLineLayout);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
                int backgroundLineMarginLeft = marginLayoutParams.leftMargin;
                int backgroundLineMarginRight = marginLayoutParams.rightMargin;
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Example: a 1080 px wide screen with 40 px left and right margins on the line
                // layout and a 32 px default_margin gives 1080 - 40 - 40 - 64 = 936 px.
                int imageWidth = screenWidth
                        - backgroundLineMarginLeft
                        - backgroundLineMarginRight
                        - getResources().getDimensionPixelSize(R.dimen.default_margin)*2;
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // The height is set to the computed width, so the image box is square and
                // FIT_CENTER scales the loaded picture inside it.
                layoutParams.height = imageWidth;
                imageView.setLayoutParams(layoutParams);

                // 表示したキャンペーン通知は、本日の通知として登録する
                getSejApplication().setCampaignNotice(CampaignNotice.getDateString(), args.getString("campaign_id", ""));

                imageView.setOnClickListener(this);

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                int screenHeight = displayMetrics.heightPixels;
                int buttonHeight = getResources().getDimensionPixelSize(R.dimen.popup_layout_button_size);
                // Total popup height: the square image, the outer vertical padding, the button,
                // its vertical padding, and the inner constraint margins, each padding counted
                // twice (top and bottom).
                int contentsHeight = imageWidth
                        + getResources().getDimensionPixelSize(R.dimen.default_margin_12)*2 //全体ContentsPaddingVertical
                        + buttonHeight
                        + getResources().getDimensionPixelSize(R.dimen.default_margin_8)*2 //ボタンPaddingVertical
                        + getResources().getDimensionPixelSize(R.dimen.default_margin_10)*2; //内側Constraints
                int emptyHeight = screenHeight - contentsHeight;
                // Example: with a 2160 px screen and 1248 px of contents, emptyHeight is 912 and
                // topMargin starts at 456. A screen shorter than the contents gives negative
                // margins.
                int topMargin = emptyHeight / 2;

                View backgroundLayoutContainer = view.findViewById(R.id.backgroundLayoutContainer);
                ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) backgroundLayoutContainer.getLayoutParams();
                // 表示位置を下に96pxずらす
                int bottomMargin = topMargin - 96;
                // bottomMargin is taken from topMargin before the 96 is added, so in the example
                // the margins become 552 top and 360 bottom, moving the box down without changing
                // its height.
                topMargin += 96;

                marginLayoutParams2.setMargins(marginLayoutParams2.leftMargin, topMargin, marginLayoutParams2.rightMargin, bottomMargin);
                backgroundLayoutContainer.setLayoutParams(marginLayoutParams2);
            } else {
                closeSelf();
            }
        } else {
            closeSelf();
        }

        // These listeners are attached even after closeSelf, because finish() only schedules the
        // activity's end and the view still exists.
        View closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        View detailButton = view.findViewById(R.id.detailButton);
        detailButton.setOnClickListener(this);

        View backgroundImageView = view.findViewById(R.id.backgroundLayout);
        backgroundImageView.setOnClickListener(this);

        View backgroundLineImageView = view.findViewById(R.id.backgroundLineLayout);
        backgroundLineImageView.setOnClickListener(this);
    }
}
