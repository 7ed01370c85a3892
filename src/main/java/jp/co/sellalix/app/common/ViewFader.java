/*
 * Makes a view visible and fades it from transparent to opaque over one second; a null view is
 * ignored.
 */
package jp.co.sellalix.app.common;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class ViewFader {
    public static void fadeIn(View view) {
        if( null != view ){
            view.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0,1);
            anim.setDuration(1000);
            view.startAnimation(anim);
        }
    }
}
