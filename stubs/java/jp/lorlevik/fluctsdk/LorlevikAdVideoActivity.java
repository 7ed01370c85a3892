// Stand-in for a part of the ad SDK (ads are not rebuilt here): the screen a banner's video opens in.
// No video is served here, so it closes at once.
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LorlevikAdVideoActivity extends Activity {

    private static final String EXTRA_UNIT_ID = "jp.lorlevik.fluctsdk.LorlevikAdVideoActivity.EXTRA_UNIT_ID";

    public static Intent newIntent(Context context, String unitId) {
        return new Intent(context, LorlevikAdVideoActivity.class).putExtra(EXTRA_UNIT_ID, unitId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
