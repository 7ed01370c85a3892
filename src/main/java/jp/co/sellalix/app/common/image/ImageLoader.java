/*
 * Wraps a single, lazily built Picasso instance shared by the whole process, used to load images
 * into views or only into the cache. Load methods build their request through createRequest, which
 * returns null for a blank URL so the caller skips the load, then add options such as a tag,
 * transform, resize or cache policy before calling into, fetch or get. cancelTag and cancelUrl act
 * only once the instance exists, and shutdown discards it so the next load builds a new one.
 */
package jp.co.sellalix.app.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.IOException;

import jp.co.sellalix.app.common.HttpClients;
import jp.co.sellalix.app.common.Logger;

public class ImageLoader {

    /**
     * Created by getOrCreatePicasso and cleared by shutdown.
     */
    private static Picasso picasso;

    private static boolean isValidUrl(final String url) {
        return (url != null) && !url.trim().isEmpty();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore the
     * context passed in. Images download through the HttpClients downloader, and each failure logs
     * the URI, the error and a cache snapshot.
     */
    private static synchronized Picasso getOrCreatePicasso(Context c) {
        if (picasso == null) {
            Picasso.Builder builder = new Picasso.Builder(c);
            builder.downloader(HttpClients.getInstance().getImageDownloader());
            builder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                    Logger.logInfo("load faild:" + uri);
                    Logger.logError(e);
                    Logger.logInfo(picasso.getSnapshot().toString());
                }
            });
            picasso = builder.build();
        }
        return picasso;
    }

    private static RequestCreator loadResourceRequest(Context context, int resId) {
        Picasso p = getOrCreatePicasso(context);
        return p.load(resId);
    }

    private static RequestCreator createRequest(Context context, String url) {
        Picasso p = getOrCreatePicasso(context);

        if (context == null || !isValidUrl(url)) {
            return null;
        }

        RequestCreator request = p.load(url);
        // noFade shows the image at once instead of Picasso's fade-in.
        request.noFade();
        return request;
    }

    public static void loadResource(Context context, int resId, ImageView targetView, Callback callback) {
        RequestCreator request = loadResourceRequest(context, resId);
        if (request != null) {
            request.into(targetView, callback);
        }
    }

    public static void loadImage(Context context, String url, ImageView targetView, Callback callback) {
        RequestCreator request = createRequest(context, url);
        if (request != null) {
            request.into(targetView, callback);
        }
    }

    public static void loadInto(Context context, ImageView target, String url) {
        RequestCreator request = createRequest(context, url);
        if (request != null) {
            request.into(target);
        }
    }

    public static void loadWithTransform(Context context, ImageView target, String url, Transformation transformation, Callback callback) {
        RequestCreator request = createRequest(context, url);
        if (request != null) {
            if (transformation != null) {
                request.transform(transformation);
            }
            request.into(target, callback);
        }
    }

    public static void loadWithTag(Context context, ImageView target, String url, Object tag, Callback callback) {
        // Cancelling first keeps an earlier request for a reused view from landing after this one;
        // this happens even when the new URL is blank.
        getOrCreatePicasso(context).cancelRequest(target);

        RequestCreator request = createRequest(context, url);
        if (request != null) {
            request.tag(tag);
            request.into(target, callback);
        }
    }

    public static void loadWithCache(Context context, String url, Callback callback) {
        loadWithCachePolicy(context, url, true, callback);
    }

    public static void loadWithCachePolicy(Context context, String url, boolean useCache, Callback callback) {
        RequestCreator request = createRequest(context, url);
        // With useCache false the request skips the memory-cache lookup and the disk cache and
        // goes to the network; fetch loads with no target, filling the cache, and reports through
        // callback.
        if (!useCache && request != null) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE);
            request.networkPolicy(NetworkPolicy.NO_CACHE);
        }
        if (request != null) {
            request.fetch(callback);
        }
    }

    public static void cancelTag(Object tag) {
        if (picasso != null) {
            picasso.cancelTag(tag);
        }
    }

    public static void cancelUrl(String url) {
        if (picasso != null) {
            // invalidate drops the cached image for this URL; it does not stop a load already
            // running.
            picasso.invalidate(url);
        }
    }

    public static Bitmap fetchBitmap(Context context, String url) throws IOException {
        if (context == null || !isValidUrl(url)) {
            return null;
        }
        RequestCreator request = createRequest(context, url);
        // get loads synchronously and Picasso rejects it on the main thread, so call this from a
        // background thread.
        return request.get();
    }

    public static void loadResized(Context context, ImageView target, String url, int width, int height) {
        // The view is sized first, so width 200 and height 100 give a 200x100 view filled by a
        // centre-cropped image of that size.
        target.getLayoutParams().height = height;
        target.getLayoutParams().width  = width;
        RequestCreator request = createRequest(context, url);
        if (request != null) {
            request.resize(width, height);
            request.centerCrop();
            request.into(target);
        }
    }

    public static void loadPlaceholder(Context context, ImageView target, String url, int placeholderResId) {
        getOrCreatePicasso(context).cancelRequest(target);

        RequestCreator request = createRequest(context, url);
        if (request != null) {
            // The resource appears only when loading fails; fit waits for the view's measured
            // size, and centerInside scales the image to fit inside it without cropping.
            request.error(placeholderResId);
            request.fit();
            request.centerInside();
            request.into(target);
        }
    }

    public static void shutdown() {
        if (picasso != null) {
            picasso.shutdown();
            // Clearing the field lets the next load build a new instance.
            picasso = null;
        }
    }
}
