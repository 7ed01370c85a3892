/*
 * A WebView whose touch input can be switched off: while disabled, dispatchTouchEvent reports
 * every touch as consumed without passing it on, so the page ignores taps and scrolls. Touch
 * starts enabled and within this class only setEnabledTouchEvent changes it.
 */
package jp.co.lordania.sevenpayweb.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class LordaNiaWebView extends WebView {

  private boolean touchEnabled = true;

  public LordaNiaWebView(final Context context) {
    super(context);
  }

  public LordaNiaWebView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public LordaNiaWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean dispatchTouchEvent(final MotionEvent event) {
    // while touch is disabled the event is consumed without being dispatched
    return !touchEnabled || super.dispatchTouchEvent(event);
  }

  public void setEnabledTouchEvent(final boolean enabled) {
    touchEnabled = enabled;
  }
}
