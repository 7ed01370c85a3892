/*
 * Decides when to ask Google Play for an in-app review after a tracked WebView closes, using three
 * static flags shared across the process. The expected order is markPending on open, commitPending
 * once the content is loaded, and closeTargetWebView on close. On close it either requests the
 * review at once after forceReview or counts closes in stored preferences, and each close then
 * resets all three flags.
 */
package jp.co.sellalix.app.util;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import jp.co.sellalix.app.common.AppPreferences;

/**
 * Google Play のレビューを行うにあたって使用されているクラスです。
 */
public class ReviewHelper {
    /**
     * 対象WebView 表示状態
     */
    private static boolean ready = false;
    /**
     * レビュー判定一時変数
     */
    private static boolean pending = false;
    /**
     * クイックレビュー判定変数
     */
    private static boolean forced = false;

    /**
     * 対象のWebViewを閉じたときの処理
     * <p>閉じた回数が10回に達するとレビューを要求する</p>
     *
     * @param activity アクティビティ
     */
    public static void closeTargetWebView(Activity activity) {
        if (ready) {
            Log.d(ReviewHelper.class.getName(), "closeTargetWebView");
            if (!AppPreferences.isRequestedReview(activity)) {
                if (forced) {
                    requestReview(activity);
                } else {
                    int count = AppPreferences.getCountClosedPickupAndCampaign(activity);
                    // The counter is stored only while it is below 10. With 9 stored, count
                    // becomes 10, nothing is written and requestReview runs, so each later armed
                    // close asks again until the review is recorded.
                    if (count < 10) {
                        count++;
                        Log.d(ReviewHelper.class.getName(), "count : " + count);
                    }
                    if (count < 10) {
                        AppPreferences.setCountClosedPickupAndCampaign(activity, count);
                    } else {
                        requestReview(activity);
                    }
                }
            }
        }
        ready = false;
        pending = false;
        forced = false;
    }

    /**
     * WebViewを表示するとき
     */
    public static void markPending() {
        ReviewHelper.pending = true;
    }

    /**
     * WebViewが読み込まれパースされたとき
     *
     * <p>(内容が表示されたのでレビューを促すべき状態になった)</p>
     */
    public static void commitPending() {
        // commitPending sets ready to true only if markPending ran since the last reset or commit.
        // A second commitPending without a new markPending therefore disarms the close.
        ReviewHelper.ready = ReviewHelper.pending;
        ReviewHelper.pending = false;
    }

    /**
     * 指定画面でレビューを促したいとき
     */
    public static void forceReview() {
        ReviewHelper.ready = true;
        ReviewHelper.forced = true;
        // Clearing pending means a commitPending after this sets ready back to false, so call
        // forceReview after the page's commitPending.
        ReviewHelper.pending = false;
    }

    /**
     * 実際にGoogleがレビュー表示するよう要求する
     *
     * <p>実際に表示するかはSDK側が判断します。</p>
     *
     * @param activity アクティビティ
     */
    public static void requestReview(final Activity activity) {
        if (!AppPreferences.isRequestedReview(activity)) {
            final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
            reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> request) {
                    // A failed request records nothing, so a later call tries again.
                    if (request.isSuccessful()) {
                        ReviewInfo reviewInfo = request.getResult();
                        reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> ignore) {
                                Log.d(getClass().getName(), "Request App Review");
                                // This is set once the launch task completes, whether or not it
                                // succeeded. From then on, no further review is requested.
                                AppPreferences.setRequestedReview(activity, Boolean.TRUE);
                            }
                        });
                    }
                }
            });
        }
    }
}
