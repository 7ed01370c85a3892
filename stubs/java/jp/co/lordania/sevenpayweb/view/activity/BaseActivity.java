// Stand-in for the payment web module's base screen: shows the layout it is given and reads and
// sets the window brightness.
package jp.co.lordania.sevenpayweb.view.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    private final int layoutRes;
    private boolean paused;

    public BaseActivity(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    public float getScreenBrightness() {
        return getWindow().getAttributes().screenBrightness;
    }

    public void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
    }

    /** A page that starts loading while the screen is in the background is paused. */
    public boolean shouldPauseWebView() {
        return paused;
    }
}
