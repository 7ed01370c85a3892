package jp.co.sellalix.app.fragment.agreement;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static jp.co.sellalix.app.Screens.type;
import static jp.co.sellalix.app.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.fragment.login.LoginFragment;
import sinm.oc.mz.MbaasMember;

@RunWith(RobolectricTestRunner.class)
public class ReAgreementTest {

    /** A member whose terms changed is shown the new terms at login, agrees, and the login goes on. */
    @Test
    public void reAgreeToUpdatedTerms() {
        Activity termsActivity = logInAndAgree();
        assertTrue(termsActivity.isFinishing());
        Screens.returnResult(termsActivity);

        AppStart.await(a -> a instanceof MainActivity);
        assertTrue(MbaasMember.isLogin());
    }

    /** On a phone held sideways the terms list scrolls; dragged at its end, it makes room under its last row as tall as the area below it. */
    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void lastTermsRowClearsTheBottomArea() {
        AgreementFragment terms = showTerms();
        RecyclerView list = (RecyclerView) view(terms, R.id.agreementRecyclerView);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        AppStart.runUntil(a -> list.findViewHolderForAdapterPosition(last) != null);
        long down = SystemClock.uptimeMillis();
        for (int y : new int[] {30, 10, 5}) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 - y, y == 30 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        View row = list.findViewHolderForAdapterPosition(last).itemView;
        assertEquals(view(terms, R.id.bottomArea).getHeight(), ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).bottomMargin);
    }

    /** jiro logs in from the first run and agrees to the new terms shown; returns the terms screen. */
    public static Activity logInAndAgree() {
        AgreementFragment terms = showTerms();
        Activity termsActivity = terms.getActivity();
        // Both of his terms changed, the member ID's and the app's: each row names its own.
        String rows = Screens.texts(view(terms, R.id.agreementRecyclerView));
        assertTrue(rows, rows.contains("会員ID利用規約\n") && rows.contains("アプリ利用規約\n"));
        click(terms, R.id.checkbox);
        click(terms, R.id.nextButton);
        return termsActivity;
    }

    /** jiro logs in from the first run; returns the new terms shown, ready to agree to. */
    private static AgreementFragment showTerms() {
        click(Screens.firstRun(), R.id.loginButton);
        LoginFragment login = await(LoginFragment.class);
        type(login, R.id.memberIdEditText, "jiro@example.com");
        type(login, R.id.passwordEditText, "Jiro#2026");
        click(login, R.id.loginButton);

        AgreementFragment terms = await(AgreementFragment.class);
        AppStart.runUntil(a -> view(terms, R.id.checkbox).isEnabled());
        return terms;
    }
}
