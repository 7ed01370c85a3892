package jp.co.sellalix.app.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import h.h.a.e0;
import h.h.a.e_2;
import h.h.a.r;
import h.h.a.s;
import h.h.a.v;
import h.h.a.z;

import java.io.IOException;

import jp.co.sellalix.app.common.HttpClients;
import jp.co.sellalix.app.common.Logger;

public class ImageLoader {

    /**
     * Created lazily on first use and shared by all calls until shutdown clears it.
     */
    private static v picasso;

    private static boolean isValidUrl(final String url) {
        return (url != null) && !url.trim().isEmpty();
    }

    private static v getOrCreatePicasso(Context c) {
        if (picasso == null) {
            v.b builder = new v.b(c);
            // The HTTP client comes from the shared HttpClients instance.
            builder.b(HttpClients.getInstance().getApiService());
            builder.c(new v.d() {
                @Override
                public void a(v picasso, Uri uri, Exception e) {
                    // Logs the failed URI and the error, then logs state from the instance.
                    Logger.logInfo("load faild:" + uri);
                    Logger.logError(e);
                    Logger.logInfo(picasso.i().toString());
                }
            });
            picasso = builder.a();
        }
        return picasso;
    }

    private static z loadResourceRequest(Context context, int resId) {
        v p = getOrCreatePicasso(context);
        return p.l(resId);
    }

    private static z createRequest(Context context, String url) {
        // The instance is created before the argument check, so the shared instance is built even
        // when null is returned.
        v p = getOrCreatePicasso(context);

        // A null, empty or whitespace-only URL yields null, and callers then do nothing.
        if (context == null || !isValidUrl(url)) {
            return null;
        }

        z request = p.n(url);
        request.o();
        return request;
    }

    public static void loadResource(Context context, int resId, ImageView targetView, e_2 callback) {
        z request = loadResourceRequest(context, resId);
        if (request != null) {
            request.l(targetView, callback);
        }
    }

    public static void loadImage(Context context, String url, ImageView targetView, e_2 callback) {
        z request = createRequest(context, url);
        if (request != null) {
            request.l(targetView, callback);
        }
    }

    public static void loadInto(Context context, ImageView target, String url) {
        z request = createRequest(context, url);
        if (request != null) {
            request.k(target);
        }
    }

    public static void loadWithTransform(Context context, ImageView target, String url, e0 transformation, e_2 callback) {
        z request = createRequest(context, url);
        if (request != null) {
            if (transformation != null) {
                request.r(transformation);
            }
            request.l(target, callback);
        }
    }

    public static void loadWithTag(Context context, ImageView target, String url, Object tag, e_2 callback) {
        // Runs on the target even when the URL is invalid and no new request is made.
        getOrCreatePicasso(context).b(target);

        z request = createRequest(context, url);
        if (request != null) {
            request.q(tag);
            request.l(target, callback);
        }
    }

    public static void loadWithCache(Context context, String url, e_2 callback) {
        // Passing true leaves the request's cache settings unchanged.
        loadWithCachePolicy(context, url, true, callback);
    }

    public static void loadWithCachePolicy(Context context, String url, boolean useCache, e_2 callback) {
        z request = createRequest(context, url);
        if (!useCache && request != null) {
            request.m(r.NO_CACHE);
            request.n(s.NO_CACHE);
        }
        if (request != null) {
            request.f(callback);
        }
    }

    public static void cancelTag(Object tag) {
        if (picasso != null) {
            picasso.c(tag);
        }
    }

    public static void cancelUrl(String url) {
        if (picasso != null) {
            picasso.k(url);
        }
    }

    public static Bitmap fetchBitmap(Context context, String url) throws IOException {
        // Checked here so createRequest cannot return null below. Returns null instead of
        // throwing.
        if (context == null || !isValidUrl(url)) {
            return null;
        }
        z request = createRequest(context, url);
        return request.h();
    }

    public static void loadResized(Context context, ImageView target, String url, int width, int height) {
        // The target must already have layout params; the size is set even if the URL is invalid.
        target.getLayoutParams().height = height;
        target.getLayoutParams().width  = width;
        z request = createRequest(context, url);
        if (request != null) {
            request.p(width, height);
            request.a();
            request.k(target);
        }
    }

    public static void loadPlaceholder(Context context, ImageView target, String url, int placeholderResId) {
        getOrCreatePicasso(context).b(target);

        z request = createRequest(context, url);
        if (request != null) {
            request.e(placeholderResId);
            request.g();
            request.b();
            request.k(target);
        }
    }

    public static void shutdown() {
        if (picasso != null) {
            picasso.q();
            // Cleared so that the next load creates a fresh instance.
            picasso = null;
        }
    }
}
