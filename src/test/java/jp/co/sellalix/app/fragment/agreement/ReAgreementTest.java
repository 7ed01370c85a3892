package jp.co.sellalix.app.fragment.agreement;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static jp.co.sellalix.app.Screens.type;
import static jp.co.sellalix.app.Screens.view;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** jiro logs in from the first run and agrees to the new terms shown; returns the terms screen. */
    public static Activity logInAndAgree() {
        click(Screens.firstRun(), R.id.loginButton);
        LoginFragment login = await(LoginFragment.class);
        type(login, R.id.memberIdEditText, "jiro@example.com");
        type(login, R.id.passwordEditText, "Jiro#2026");
        click(login, R.id.loginButton);

        AgreementFragment terms = await(AgreementFragment.class);
        Activity termsActivity = terms.getActivity();
        AppStart.runUntil(a -> view(terms, R.id.checkbox).isEnabled());
        // Both of his terms changed, the member ID's and the app's: each row names its own.
        String rows = Screens.texts(view(terms, R.id.agreementRecyclerView));
        assertTrue(rows, rows.contains("会員ID利用規約\n") && rows.contains("アプリ利用規約\n"));
        click(terms, R.id.checkbox);
        click(terms, R.id.nextButton);
        return termsActivity;
    }
}
