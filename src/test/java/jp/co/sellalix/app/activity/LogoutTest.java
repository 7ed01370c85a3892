package jp.co.sellalix.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import sinm.oc.mz.MbaasMember;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /** J7: the menu's logout row signs the member out and returns to the login-mode choice. */
    @Test
    public void logOut() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        assertTrue(MbaasMember.isLogin());
        main.openDrawer();
        main.findViewById(R.id.logout).performClick();

        AppStart.await(a -> AppStart.shows(a, "LoginModeSelectFragment"));
        assertFalse(MbaasMember.isLogin());
        assertNull(((SEJApplication) main.getApplication()).getLoginToken());
    }
}
