package jp.co.sellalix.app.common;

import android.view.View;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;

/**
 * nanaco残高・ポイント表示の更新.
 */
public class NanacoViewUpdater {

    /**
     * Called after the FeliCa read, whatever its outcome: the top content and its apps button, which
     * MySevenFragment.hideTopViews hid while member info loaded, are shown again and every
     * registered NanacoEventListener redraws from SEJApplication's current nanaco info.
     */
    public static void update(MainActivity activity, View topContent) {
        if (activity == null) {
            return;
        }
        if (topContent != null) {
            topContent.setVisibility(View.VISIBLE);
            topContent.findViewById(R.id.apps).setVisibility(View.VISIBLE);
        }
        ((SEJApplication) activity.getApplication()).notifyNanacoRefresh();
    }
}
