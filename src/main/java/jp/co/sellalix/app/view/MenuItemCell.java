/*
 * Renders a menu row with a title, an optional description, an icon and a top divider, filled from
 * XML attributes at construction and changeable later through setters. The constructor looks up
 * child views right after super returns, so setupView must have inflated the row layout by then.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.attr.AttrIds;

import jp.co.sellalix.app.R;

public class MenuItemCell extends BaseFrameView {
    public MenuItemCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        // Reads from AttrIds.menuItemCellAttrs by index: 0 scale type, 1 hide divider, 2 long divider, 3
        // description, 4 icon, 5 title. Reordering that array breaks these reads.
        TypedArray arr = context.obtainStyledAttributes(attrs, AttrIds.menuItemCellAttrs);
        String title = arr.getString(5);
        String desc = arr.getString(3);
        int iconId = arr.getResourceId(4, 0);
        int iconScaleType = arr.getInt(0, 0);
        boolean hideDividerOfThis = arr.getBoolean(1, false);
        boolean isLongerDividerOfThis = arr.getBoolean(2, false);
        // There are three outcomes. With long and hidden, the short divider is hidden and the long
        // one stays as laid out. With long and shown, the long divider is made visible and the
        // short one is left untouched. When not long, the short divider is shown or hidden by the
        // hide flag.
        if (isLongerDividerOfThis) {
            if (hideDividerOfThis) {
                findViewById(R.id.top_divider).setVisibility(GONE);
            } else {
                findViewById(R.id.top_divider_long).setVisibility(VISIBLE);
            }

        } else {
            findViewById(R.id.top_divider).setVisibility(hideDividerOfThis ? GONE : VISIBLE);
        }
        setTitle(title);
        setDescription(desc);
        setIcon(iconId, iconScaleType);

        // Recycled only after every read, since a recycled TypedArray cannot be read again.
        arr.recycle();
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.menu_item_cell, this);
    }

    public void setTitle(String title) {
        ((TextView)this.findViewById(R.id.title)).setText(title);
    }

    public void setDescription(String desc) {
        // Only null hides the description; an empty string keeps it visible with no text.
        findViewById(R.id.description).setVisibility(desc != null ? VISIBLE : GONE);
        ((TextView)this.findViewById(R.id.description)).setText(desc);
    }

    public void clearState() {
        //do nothing
    }

    public void hideBadge() {
        this.findViewById(R.id.badge).setVisibility(GONE);
    }

    public void setDividerVisible(boolean visible) {
        findViewById(R.id.top_divider).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIcon(int iconId, int iconScaleType) {
        // An ID of 0 uses INVISIBLE rather than GONE, so the icon keeps its space in the row;
        // setImageResource(0) then clears any earlier image.
        this.findViewById(R.id.icon).setVisibility(iconId != 0 ? VISIBLE : INVISIBLE);
        ((ImageView)this.findViewById(R.id.icon)).setImageResource(iconId);
        // Scale type 0 sizes the view to the image's aspect ratio and 1 centers the image
        // unscaled. Any other value leaves the ImageView's settings untouched.
        switch (iconScaleType) {
            case 0:
                ((ImageView)this.findViewById(R.id.icon)).setAdjustViewBounds(true);
                break;
            case 1:
                ((ImageView)this.findViewById(R.id.icon)).setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    public void setIconTint(int color, PorterDuff.Mode mode) {
        ((ImageView)this.findViewById(R.id.icon)).setColorFilter(color, mode);
    }
}
