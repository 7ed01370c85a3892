/*
 * Preloads one image per coupon into the image cache through ImageLoader, starting one thread per
 * coupon. Each Picasso success or error callback increments a shared counter, and when it reaches
 * the list size onFinished runs and context and callback are cleared. forceStop sets a flag that
 * later threads and callbacks check, and they then release references instead of loading or
 * counting.
 */
package jp.co.sellalix.app.fragment.coupon;

import android.content.Context;

import java.util.List;

import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.response.coupon.CouponDispInfo;

/**
 * Preloads every coupon image into the image cache. It calls Callback.onFinished once, after one
 * result per coupon has been counted.
 */
public class ImageDownloadTask {

    private Context context;
    private int total;
    private int downloadCount;

    private List<CouponDispInfo> coupons;

    private Callback callback;

    private boolean forceStopFlg;

    public ImageDownloadTask(Context context,List<CouponDispInfo> couponDispList, Callback callback) {
        this.context = context;
        this.coupons = couponDispList;

        this.callback = callback;
        // total is taken once here and must match the number of items start iterates, or the
        // counter never reaches it.
        this.total = couponDispList.size();
    }

    /**
     * After release, a later completion skips onFinished because both completion paths check
     * callback for null.
     */
    private synchronized void release()  {
        context = null;
        callback = null;
    }

    private void preloadUrlBitmap(final String url) {

        ImageLoader.loadWithCache(context,url, new com.squareup.picasso.Callback() {
            @Override
            public void onError(Exception e) {
                if (forceStopFlg) {
                    Logger.logInfo("GetImageTask forceStopFlg");
                    release();
                    return;
                }
                Logger.logError(e);
                // Errors count toward completion like successes, so a failed URL does not block
                // onFinished. E.g. with three coupons, two successes and one error still reach 3
                // == total.
                downloadCount++;
                Logger.logInfo("GetImageTask preloadUrlBitmap onError download " + downloadCount + "回目 URL=" + url);
                if (downloadCount == total) {
                    if (callback != null) {
                        callback.onFinished();
                    }
                    release();
                }
            }

            @Override
            public void onSuccess() {
                if (forceStopFlg) {
                    Logger.logInfo("GetImageTask forceStopFlg");
                    release();
                    return;
                }
                downloadCount++;
                Logger.logInfo("GetImageTask preloadUrlBitmap onSuccess download " + downloadCount + "回目 URL=" + url);
                if (downloadCount == total) {
                    if (callback != null) {
                        callback.onFinished();
                    }
                    release();
                }
            }
        });
    }

    public void preload(String uri) {
        preloadUrlBitmap(uri);
    }

    public void start() {
        Logger.logInfo("GetImageTask download start");
        // An empty list finishes immediately, since no image callback would ever run to reach the
        // count.
        if (total == 0) {
            callback.onFinished();
            return;
        }
        for (CouponDispInfo info : coupons) {

            new Thread() {
                @Override
                public void run() {
                    // Locking on the task makes the flag check, release and load request run one
                    // thread at a time across the per-coupon threads.
                    synchronized (ImageDownloadTask.this) {
                        if (forceStopFlg) {
                            Logger.logInfo("GetImageTask forceStopFlg");
                            release();
                            return;
                        }
                        preload(info.getCouponImgUrl());
                    }
                }

            }.start();
        }
    }

    public void forceStop() {
        forceStopFlg = true;
    }

    public interface Callback {
        void onFinished();
    }

}
