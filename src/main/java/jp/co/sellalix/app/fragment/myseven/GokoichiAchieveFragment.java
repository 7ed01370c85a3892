/*
 * Shows an achievement screen in which a bundled video plays, with a campaign image, looked up by
 * the "key_id" argument, laid over it. A global layout listener fits the video to a 600:750 frame
 * inside the movie area and sizes the image to match. onResume starts playback behind white
 * placeholders and removes them 600 ms after the video starts. Closing, or coming back from the
 * lottery campaign detail screen opened with request code 100, finishes the activity with
 * RESULT_FIRST_USER.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import app.api.AppCenterApiRequest;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.ImageLoader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.lottery.LotCampaignDetailFragment;
import jp.co.sellalix.app.view.SEJToolbar;

public class GokoichiAchieveFragment extends BaseFragment {

    private VideoView videoView;
    private ImageView campaignImage;
    private View placeholder;
    private View movieArea;
    /**
     * Read from the arguments in onCreateView; stays null without arguments and is then passed on
     * to the image lookup and the detail screen.
     */
    private String keyId;

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 is the one the detail button passes to startFragmentWithBundle; any
            // other code is ignored.
            case 100:
                // 抽選キャンペーン詳細画面からの戻り
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_FIRST_USER);
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gokoichi_achieve, container, false);
        view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (getActivity() != null) {
                    // RESULT_FIRST_USER is set on both exits (close and return from detail), so
                    // the caller sees the same result either way.
                    getActivity().setResult(Activity.RESULT_FIRST_USER);
                    getActivity().finish();
                }
            }
        });
        // 詳細はこちらボタン
        view.findViewById(R.id.detail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 抽選キャンペーン詳細画面へ遷移
                AppPreferences.setLotCampaignDetailDispMttrRep(getContext(), getArguments().getString("disp_mttr_rep_necessity"));
                // The display flag is stored in preferences before navigating, so the detail
                // screen can read it from there rather than from its arguments.
                startFragmentWithBundle(100, LotCampaignDetailFragment.class, LotCampaignDetailFragment.newInstance(keyId));
            }
        });
        movieArea = view.findViewById(R.id.movie_area);
        campaignImage = view.findViewById(R.id.camp_image);
        videoView = view.findViewById(R.id.movie_view);
        placeholder = view.findViewById(R.id.placeholder);
        if (getArguments() != null) {
            keyId = getArguments().getString("key_id");
        }

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The fields are assigned just before this listener is registered, but the null
                // checks keep an early callback from touching unset views.
                if (movieArea != null
                        && videoView != null
                        && campaignImage != null) {
                    float targetWidth = movieArea.getWidth();
                    float targetHeight = movieArea.getHeight();

                    // 動画サイズ(600 * 750)の比率を保つ
                    // Set only on a change: setLayoutParams asks for another layout pass, which runs this again.
                    if (targetWidth != 0 && targetHeight != 0 && videoView.getLayoutParams().width != (int) Math.min(targetWidth, (targetHeight / 750) * 600)) {
                        // Height計算
                        float intendedHeight = (targetWidth / 600) * 750;
                        // Example: a 1080x1200 movie area needs 1350 px of height at full width,
                        // which overflows. The width becomes 1200 / 750 * 600 = 960 and the height
                        // stays 1200; the guard's min(1080, 960) then matches the new width, so
                        // later passes skip.
                        if (targetHeight < intendedHeight) {
                            // コンテンツ領域からはみ出るので横幅を再計算する
                            targetWidth = (targetHeight / 750) * 600;
                        } else {
                            targetHeight = intendedHeight;
                        }

                        // 動画のサイズを設定
                        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                        layoutParams.width = (int) targetWidth;
                        layoutParams.height = (int) targetHeight;
                        videoView.setLayoutParams(layoutParams);

                        // 動画上のキャンペーン画像の辺がはみ出さないようにする
                        int imageViewTopDip = (int) (targetHeight * 0.1333); // 4 / 30
                        ViewGroup.LayoutParams params = campaignImage.getLayoutParams();
                        params.width = (int) targetWidth;
                        // The image takes the video's width and half of it as height, giving a 2:1
                        // box (960x480 in the example).
                        params.height = (int) (targetWidth / 2);
                        ((ViewGroup.MarginLayoutParams) params).setMargins(0, imageViewTopDip, 0, 0);
                        campaignImage.setLayoutParams(params);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // キャンペーン画像を設定
        String imageUrl = AppCenterApiRequest.getGokoichiImageUrl(getActivity(), keyId);
        Log.d(getClass().getName(), "load gokoichi image. " + imageUrl);
        // The URL is rebuilt from keyId on every resume, so the image is reloaded each time the
        // screen returns to the foreground.
        ImageLoader.loadImage(getActivity(), campaignImage, imageUrl);

        // 仮の背景色を設定
        videoView.setBackgroundResource(android.R.color.white);
        placeholder.setBackgroundResource(android.R.color.white);
        // 動画の設定
        Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.mobile_home_confirm_smansion);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                videoView.start();
                // The white background and placeholder stay for 600 ms after start() so the first
                // frames are not shown over a blank or flickering surface.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 動画開始後、仮の背景と白いViewを外す
                        videoView.setBackground(null);
                        placeholder.setVisibility(View.GONE);
                    }
                }, 600);
            }
        });
    }
}
