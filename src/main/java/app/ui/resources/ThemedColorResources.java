/*
 * Loads color state lists and drawables for a context. From API 23 the context resolves the list
 * itself. Below API 23 the lookup first tries a per-context cache keyed by resource id, then
 * inflates the XML with the context's theme and caches the result along with the current
 * configuration, and finally falls back to ContextCompat. A cache entry is discarded once the
 * context's configuration no longer matches. All cache access goes through one lock, and one
 * TypedValue is reused per thread.
 */
package app.ui.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ResourceManagerInternal;

import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI"})
public final class ThemedColorResources {
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    // Guards colorStateListCache, because neither WeakHashMap nor SparseArray is thread-safe on
    // its own.
    private static final Object cacheLock = new Object();

    // Weak keys let a context that nothing else references drop out of the map together with its
    // cached lists.
    private static final WeakHashMap<Context, SparseArray<CachedColorStateList>> colorStateListCache = new WeakHashMap<>(0);

    public static ColorStateList getColorStateList(@NonNull Context context, int resId) {
        // From API 23 the framework resolves themed color state lists itself, so the local cache
        // is bypassed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        ColorStateList colorStateList = getCachedColorStateList(context, resId);
        if (colorStateList != null) {
            return colorStateList;
        }
        ColorStateList colorStateList2 = inflateColorStateList(context, resId);
        if (colorStateList2 != null) {
            cacheColorStateList(context, resId, colorStateList2);
            return colorStateList2;
        }
        // Reached for plain color values or failed inflation; results from this path are not
        // cached.
        return androidx.core.content.ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(@NonNull Context context, int resId) {
        // Drawables go straight to AppCompat's resource manager, with no local caching.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    // True when the resource resolves to a plain color int rather than a color state list file
    private static boolean isColorInt(@NonNull Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        // Passing true follows references, so an alias to a color is judged by its final value;
        // each call overwrites the shared per-thread TypedValue.
        resources.getValue(resId, typedValue, true);
        int i = typedValue.type;
        if (i < 28 || i > 31) {
            return false;
        }
        return true;
    }

    @NonNull
    private static TypedValue getTypedValue() {
        ThreadLocal<TypedValue> threadLocal = typedValueCache;
        TypedValue typedValue = threadLocal.get();
        if (typedValue != null) {
            return typedValue;
        }
        TypedValue typedValue2 = new TypedValue();
        threadLocal.set(typedValue2);
        return typedValue2;
    }

    // Pairs a list with the configuration it was inflated under, so that a later lookup can spot a
    // stale entry.
    private static class CachedColorStateList {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CachedColorStateList(@NonNull ColorStateList colorStateList, @NonNull Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }

    private static void cacheColorStateList(@NonNull Context context, int resId, @NonNull ColorStateList colorStateList) {
        synchronized (cacheLock) {
            WeakHashMap<Context, SparseArray<CachedColorStateList>> whm = colorStateListCache;
            SparseArray<CachedColorStateList> entries = whm.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                whm.put(context, entries);
            }
            // For an id that is already present, append behaves like put and replaces the older
            // entry.
            entries.append(resId, new CachedColorStateList(colorStateList, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(@NonNull Context context, int resId) {
        synchronized (cacheLock) {
            CachedColorStateList entry;
            SparseArray<CachedColorStateList> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0 && (entry = entries.get(resId)) != null) {
                // Any difference, such as night mode or orientation, removes the stale entry, and
                // the null return sends the caller on to inflate afresh.
                if (entry.configuration.equals(context.getResources().getConfiguration())) {
                    return entry.colorStateList;
                }
                entries.remove(resId);
            }
            return null;
        }
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value has no XML to parse, so returning null sends getColorStateList to
        // ContextCompat.
        if (isColorInt(context, resId)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser xmlRes = resources.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, xmlRes, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }
}
