/*
 * Obtains styled attributes for a view and saves them for inspection, using the same default style
 * resource in both steps. When no style attribute is given (defStyleAttr is 0), the default
 * resource stored at construction is used. Otherwise the caller's default resource is used. Saving
 * attribute data only happens on Android Q and later.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

public class StyleAttributeHelper {
    /**
     * Fallback default style resource, used by both methods whenever defStyleAttr is 0.
     */
    private final int defStyleRes;

    public StyleAttributeHelper(int defStyleRes) {
        this.defStyleRes = defStyleRes;
    }

    // Without a style attribute, the helper's own default style resource is used.
    @NonNull
    public TypedArray obtainAttributes(@NonNull Context context, AttributeSet attrs, @NonNull int[] styleable,
                                       int defStyleAttr, int defStyleRes) {
        if (defStyleAttr == 0) {
            return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, this.defStyleRes);
        }
        // When a style attribute is given, the caller's defStyleRes is used and the stored one is
        // ignored.
        return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes);
    }

    public void saveAttributes(@NonNull View view, @NonNull Context context, @NonNull int[] styleable, AttributeSet attrs,
                               @NonNull TypedArray obtainedAttrs, int defStyleAttr, int defStyleRes) {
        // View.saveAttributeDataForStyleable exists only from API level 29 (Q), so on older
        // releases nothing is saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        // Chooses the default style resource by the same rule as obtainAttributes, so the saved
        // data matches the attributes that were obtained.
        if (defStyleAttr == 0) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, obtainedAttrs, defStyleAttr, this.defStyleRes);
        } else {
            view.saveAttributeDataForStyleable(context, styleable, attrs, obtainedAttrs, defStyleAttr, defStyleRes);
        }
    }
}
