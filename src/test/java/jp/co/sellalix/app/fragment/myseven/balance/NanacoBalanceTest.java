package jp.co.sellalix.app.fragment.myseven.balance;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.fragment.myseven.PagerFragment;
import jp.co.sellalix.app.fragment.nanaco.number.NanacoNumberConfirmFragment;
import jp.co.sellalix.app.model.app.member.NanacoInfo;
import sinm.oc.mz.bean.member.NanacoInfoOriginalInfo;

/**
 * The nanaco balance, from the home's nanaco page.
 */
@RunWith(RobolectricTestRunner.class)
public class NanacoBalanceTest {

    /** The nanaco page's detail button shows the member's nanaco balances, the card's and the centre's, from the server. */
    @Test
    public void nanacoPageShowsTheBalance() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        runUntil(a -> nanacoDetail(main) != null);
        nanacoDetail(main).performClick();
        NanacoBalanceFragment balance = await(NanacoBalanceFragment.class);
        runUntil(a -> texts(balance.getView()).contains("1,520"));
        String shown = texts(balance.getView());
        assertTrue(shown, shown.contains("1,520"));
        assertTrue(shown, shown.contains("3,000"));
        // Each amount with its unit, each date with its label, each point expiry with its month.
        assertTrue(shown, shown.contains("1,520\n円\n") && shown.contains("340\npt\n") && shown.contains("金額最終更新日\n"));
        assertTrue(shown, shown.matches("(?s).*有効期限 \\d{4}年3月末\n.*"));
    }

    /** A member with a mobile nanaco confirms its number on his first login; the home's nanaco page shows his balances; the phone has no FeliCa chip, so his balance is the server's. */
    @Test
    public void mobileNanacoWithoutChip() {
        AppStart.logIn("taro@example.com", "Taro#2026");
        NanacoNumberConfirmFragment confirm = await(NanacoNumberConfirmFragment.class);
        runUntil(a -> texts(confirm.getView()).contains("9990 0000 0000 0029"));
        click(confirm, R.id.confirmButton);

        MainActivity main = (MainActivity) AppStart.await(a -> AppStart.isMain(a) && AppStart.shows(a, "MySevenFragment"));
        runUntil(a -> nanacoDetail(main) != null && texts((View) nanacoDetail(main).getParent()).contains("800"));
        // The home's nanaco page: his points (card and centre) and his money, each with its unit.
        String page = texts((View) nanacoDetail(main).getParent());
        assertTrue(page, page.contains("100\npt\n") && page.contains("800\n円\n"));
        nanacoDetail(main).performClick();
        NanacoBalanceFragment balance = await(NanacoBalanceFragment.class);
        View card = balance.getView().findViewById(R.id.balanceView1);
        runUntil(a -> texts(card).contains("800"));
        assertTrue(texts(card), texts(card).contains("800"));
    }

    /** A balance that carries no centre-managed points: the home page's points are the card's alone. */
    @Test
    public void balanceWithoutCentrePoints() {
        NanacoInfoOriginalInfo source = new NanacoInfoOriginalInfo();
        source.setNanacoNo("9990000000000029");
        source.setEMoney("800");
        source.setPointAll("50");
        NanacoInfo info = NanacoInfo.getInstance(source);
        assertEquals(50, info.getPointBlance());
        assertEquals(800, info.getMoneyBlance());
    }

    /** The detail button of the home's nanaco page. */
    private static View nanacoDetail(MainActivity main) {
        for (Fragment f : AppStart.fragments(main)) {
            if (f instanceof PagerFragment && f.getView() != null && f.getView().findViewById(R.id.priceBalance) != null) {
                return f.getView().findViewById(R.id.detailButton);
            }
        }
        return null;
    }
}
