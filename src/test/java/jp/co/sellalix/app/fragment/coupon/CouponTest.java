package jp.co.sellalix.app.fragment.coupon;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.fragment.ProductDetailFragment;

/**
 * Coupons held by the member: the coupon tab's list, a coupon's use at the register, hiding and deleting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CouponTest {

    /** The tests change what the member holds, so each starts from the seed data. */
    @Before
    public void freshServer() throws IOException {
        ApiTestSupport.admin("reset");
    }

    /** The coupon list shows the held coupons; using one shows its barcode with the member's, and it leaves the usable ones. */
    @Test
    public void useAHeldCoupon() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment list = await(CouponListFragment.class);
        runUntil(a -> texts(list.getView()).contains("4枚"));
        assertTrue(texts(list.getView()), texts(list.getView()).contains("4枚"));
        // the shared layout's list switch, which this screen never wires, is not offered
        assertFalse(Screens.view(list, R.id.switchView).isShown());
        RecyclerView rows = list.getView().findViewById(R.id.couponRecyclerView);
        rows.getChildAt(1).findViewById(R.id.useAreaSingleUse).performClick();
        CouponUseFragment use = await(CouponUseFragment.class);
        runUntil(a -> texts(use.getView()).contains("99"));
        assertTrue(texts(use.getView()), texts(use.getView()).contains("2900  0000  0001  1"));
        // the unused coupon's barcode and texts stand in the areas its design shows; the PayPay button, unlinked, does not
        assertTrue(Screens.view(use, R.id.barcodeView).isShown() && Screens.view(use, R.id.memberBarcodeView).isShown());
        assertTrue(texts(use.getView()), Screens.view(use, R.id.titleTextView).isShown() && ((TextView) Screens.view(use, R.id.titleTextView)).length() > 0);
        assertFalse(Screens.view(use, R.id.pay_pay_button).isShown());
        AppStart.current().onBackPressed();
        runUntil(AppStart::isMain);
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment again = await(CouponListFragment.class);
        runUntil(a -> texts(again.getView()).contains("3枚"));
        assertTrue(texts(again.getView()), texts(again.getView()).contains("3枚"));
    }

    /** Two coupons chosen for use together show, each with its barcode and target, on the multiple-use screen that the toolbar's coupon button opens. */
    @Test
    public void useTwoCouponsTogether() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment list = await(CouponListFragment.class);
        runUntil(a -> texts(list.getView()).contains("4枚"));
        RecyclerView rows = list.getView().findViewById(R.id.couponRecyclerView);
        rows.getChildAt(1).findViewById(R.id.useAreaMultipleUse).performClick();
        runUntil(a -> main.getSEJApplication().getCouponCount() == 1);
        rows.getChildAt(2).findViewById(R.id.useAreaMultipleUse).performClick();
        runUntil(a -> main.getSEJApplication().getCouponCount() == 2);
        // the toolbar's coupon button (the home before it had left its own listener there)
        main.findViewById(R.id.rightButton).performClick();
        CouponMultipleUseFragment multi = await(CouponMultipleUseFragment.class);
        runUntil(a -> texts(multi.getView()).contains("対象のお弁当1個"));
        assertTrue(texts(multi.getView()), texts(multi.getView()).contains("対象のおにぎり1個") && texts(multi.getView()).contains("対象のお弁当1個"));
    }

    /** The header's filter, a tap area the user can reach, narrowed to free coupons leaves the one free coupon. */
    @Test
    public void filterFreeCoupons() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment list = await(CouponListFragment.class);
        runUntil(a -> texts(list.getView()).contains("4枚"));
        View filter = ((RecyclerView) list.getView().findViewById(R.id.couponRecyclerView)).getChildAt(0).findViewById(R.id.filterBtnArea);
        assertTrue(filter.getHeight() > 0);
        filter.performClick();
        list.getView().findViewById(R.id.filterView).findViewById(R.id.freeButton).performClick();
        runUntil(a -> texts(list.getView()).contains("1枚"));
        assertTrue(texts(list.getView()), texts(list.getView()).contains("1枚"));
        // the list keeps its filter for the app's life (the other tests run in the same one)
        filter.performClick();
        list.getView().findViewById(R.id.filterView).findViewById(R.id.allButton).performClick();
    }

    /** A coupon's detail offers its hide link and lists its three target products with no "more" button (only a fourth row would need one) and no item button that does nothing; a product opens its detail. */
    @Test
    public void detailListsTargetProducts() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment list = await(CouponListFragment.class);
        runUntil(a -> texts(list.getView()).contains("4枚"));
        ((RecyclerView) list.getView().findViewById(R.id.couponRecyclerView)).getChildAt(1).findViewById(R.id.detailButton).performClick();
        CouponDetailFragment detail = await(CouponDetailFragment.class);
        runUntil(a -> texts(detail.getView()).contains("ツナマヨおにぎり"));
        assertTrue(shown(detail.getView(), R.id.moreButton, "").isEmpty());
        // the usable coupon's hide link says what it does, underlined
        TextView hide = (TextView) Screens.view(detail, R.id.change_display_button);
        assertTrue(texts(hide), texts(hide).contains("非表示にする") && (hide.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        for (View button : shown(detail.getView(), R.id.couponItemButton1, "")) assertTrue(button.hasOnClickListeners());
        shown(detail.getView(), R.id.couponItemArea1, "鮭おにぎり").get(0).performClick();
        ProductDetailFragment product = await(ProductDetailFragment.class);
        runUntil(a -> texts(product.getView()).contains("焼き鮭をほぐして包んだおにぎり"));
        assertTrue(texts(product.getView()), texts(product.getView()).contains("焼き鮭をほぐして包んだおにぎり"));
    }

    /** The views with this id shown under root whose texts hold text. */
    private static List<View> shown(View root, int id, String text) {
        List<View> found = new ArrayList<>();
        if (!root.isShown()) return found;
        if (root.getId() == id && texts(root).contains(text)) found.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) found.addAll(shown(((ViewGroup) root).getChildAt(i), id, text));
        return found;
    }

    /** With notifications off the list leads with a banner; a tap on its text opens the app's settings to turn them on. */
    @Test
    public void bannerOpensNotificationSettings() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment list = await(CouponListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.couponRecyclerView);
        runUntil(a -> rows.getChildCount() > 0 && texts(rows.getChildAt(0)).contains("クーポンのお知らせ"));
        View text = rows.getChildAt(0).findViewById(R.id.bannerTextArea);
        assertTrue(texts(rows.getChildAt(0)), texts(text).contains("クーポンのお知らせ"));
        text.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** A hidden coupon leaves the list for the unusable ones; an expired one deleted there is gone from the next list. */
    @Test
    public void hideAndDeleteCoupons() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment list = await(CouponListFragment.class);
        runUntil(a -> texts(list.getView()).contains("4枚"));
        RecyclerView rows = list.getView().findViewById(R.id.couponRecyclerView);
        assertTrue(rows.getChildAt(1).findViewById(R.id.hideButton).getHeight() > 0);
        rows.getChildAt(1).findViewById(R.id.hideButton).performClick();
        runUntil(a -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(a -> texts(list.getView()).contains("3枚"));
        assertTrue(texts(list.getView()), texts(list.getView()).contains("3枚"));
        list.getView().findViewById(R.id.unusableCouponTextView).performClick();
        UnusableCouponListFragment unusable = await(UnusableCouponListFragment.class);
        RecyclerView held = unusable.getView().findViewById(R.id.couponRecyclerView);
        runUntil(a -> held.getChildCount() == 2);
        for (int i = 0; i < held.getChildCount(); i++) {
            if (held.getChildAt(i).findViewById(R.id.deleteExpiredArea).isShown()) held.getChildAt(i).findViewById(R.id.deleteExpiredAreaDelete).performClick();
        }
        runUntil(a -> held.getChildCount() == 1);
        assertEquals(1, held.getChildCount());
        AppStart.current().onBackPressed();
        runUntil(AppStart::isMain);
        main.findViewById(R.id.coupon).performClick();
        runUntil(a -> Screens.find(CouponListFragment.class) != list);
        CouponListFragment again = await(CouponListFragment.class);
        runUntil(a -> texts(again.getView()).contains("3枚"));
        again.getView().findViewById(R.id.unusableCouponTextView).performClick();
        UnusableCouponListFragment after = await(UnusableCouponListFragment.class);
        RecyclerView left = after.getView().findViewById(R.id.couponRecyclerView);
        runUntil(a -> left.getChildCount() == 1);
        assertEquals(texts(left), 1, left.getChildCount());
    }

    /** An expired coupon deleted from its detail closes the detail, and the list, reloaded on its return, no longer holds it. */
    @Test
    public void deleteFromTheDetail() {
        AppStart.startAsMember();
        Screens.link("https://app.sellalix.example/app/coupon_detail?coupon_id=C0006");
        CouponDetailFragment detail = await(CouponDetailFragment.class);
        runUntil(a -> Screens.view(detail, R.id.button2).isShown());
        Activity modal = detail.getActivity();
        Screens.click(detail, R.id.button2);
        runUntil(a -> modal.isFinishing());
        assertTrue(AppStart.screen(), modal.isFinishing());
        Screens.returnResult(modal);
        CouponListFragment list = await(CouponListFragment.class);
        list.onResume();
        runUntil(a -> texts(list.getView()).contains("4枚"));
        list.getView().findViewById(R.id.unusableCouponTextView).performClick();
        UnusableCouponListFragment unusable = await(UnusableCouponListFragment.class);
        assertEquals(texts(unusable.getView()), 0, ((RecyclerView) unusable.getView().findViewById(R.id.couponRecyclerView)).getAdapter().getItemCount());
    }

    /** A link to a coupon the member does not hold opens a detail that says so, with no use, delete or hide to tap. */
    @Test
    public void detailOfACouponNotHeld() {
        AppStart.startAsMember();
        Screens.link("https://app.sellalix.example/app/coupon_detail?coupon_id=C0005");
        CouponDetailFragment detail = await(CouponDetailFragment.class);
        runUntil(a -> Screens.view(detail, R.id.noMessageArea).isShown());
        assertTrue(AppStart.screen(), Screens.view(detail, R.id.noMessageArea).isShown());
        assertFalse(AppStart.screen(), Screens.view(detail, R.id.button1).isShown() || Screens.view(detail, R.id.change_display_button).isShown());
    }

    /** With the member's omni token expired, the coupon list's request gets 051, the token is republished and the list shows. */
    @Test
    public void expiredTokenIsRepublishedForTheList() throws IOException {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        String old = main.getSEJApplication().getLoginToken();
        ApiTestSupport.admin("expire-tokens");
        main.findViewById(R.id.coupon).performClick();
        CouponListFragment list = await(CouponListFragment.class);
        runUntil(a -> texts(list.getView()).contains("4枚"));
        assertTrue(texts(list.getView()), texts(list.getView()).contains("4枚"));
        assertNotEquals(old, main.getSEJApplication().getLoginToken());
    }

    /** A guest's coupon tab gets the server's answer that coupons need a login, and says so. */
    @Test
    public void guestIsToldCouponsNeedALogin() {
        AppStart.startAsGuest();
        AppStart.click(R.id.couponTab);
        runUntil(a -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        String message = RuntimeEnvironment.getApplication().getString(R.string.appcenter_error_require_login_coupon);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
    }
}
