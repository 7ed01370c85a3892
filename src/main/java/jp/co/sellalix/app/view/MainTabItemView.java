/*
 * Tab item view. Its layout is inflated through setupView during base construction, and then the
 * caller's view id, icon and label are applied to the inflated children.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.sellalix.app.R;

/**
 * メインタブのアイテムビュー
 */
public class MainTabItemView extends BaseFrameView {
    public MainTabItemView(Context context, int id, int stringResId, int imageResId) {
        super(context);
        setId(id);
        // The lookups succeed only because the base constructor has already inflated the layout
        // into this view.
        ImageView tabIcon = (ImageView) findViewById(R.id.tabIcon);
        tabIcon.setImageResource(imageResId);
        TextView tabName = (TextView) findViewById(R.id.tabName);
        tabName.setText(stringResId);
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_main_tab_item, this);
    }
}
