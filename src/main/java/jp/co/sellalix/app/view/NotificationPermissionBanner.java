/*
 * Inflates the banner layout and gives its inner bannerLayout view a custom outline, which shapes
 * the shadow drawn for that view's elevation.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import jp.co.sellalix.app.R;

public class NotificationPermissionBanner extends BaseFrameView {
    public NotificationPermissionBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationPermissionBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_notification_permission_banner, this);

        final View bannerLayoutView = findViewById(R.id.bannerLayout);
        bannerLayoutView.setOutlineProvider(new ViewOutlineProvider() {
            // Reused on every getOutline call, so no new Rect is allocated per outline pass.
            private Rect bounds = new Rect();

            @Override
            public void getOutline(View view, Outline outline) {
                // With no background the outline is left unset, so the view casts no shadow.
                if (view == null || view.getBackground() == null) {
                    return;
                }

                // The low alpha and the 8-pixel shift right and down give a light, offset shadow.
                // The offset is in raw pixels and is not scaled by screen density.
                outline.setAlpha(0.2f);
                view.getBackground().copyBounds(bounds);
                bounds.offset(8, 8);
                float radius = getResources().getDimensionPixelSize(R.dimen.default_round_radius_12);
                outline.setRoundRect(bounds, radius);
            }
        });
    }
}
