/*
 * Builds one page of a swipeable status pager, picking the layout and bindings from the concrete
 * PagerItem subtype stored in the fragment arguments: nanaco balance, PayPay information, mile
 * balance, or a generic item layout such as the member barcode. Taps on the page's buttons go
 * through onClick, which opens screens through MainActivity, follows configured deep links, and
 * sends analytics events. For PayPay pages, a Timer refreshes the information view while the
 * fragment is resumed and is cancelled in onPause. Between onStart and onStop the fragment is
 * registered with the application as a MenuListener, and a menu cancel also refreshes the PayPay
 * view.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.MenuListener;
import jp.co.sellalix.app.common.NavigationListener;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.myseven.balance.NanacoBalanceFragment;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.myseven.MileInfo;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.member.NanacoInfo;
import jp.co.sellalix.app.model.app.myseven.MileItem;
import jp.co.sellalix.app.model.app.myseven.NanacoMoneyItem;
import jp.co.sellalix.app.model.app.myseven.NewBarcodeItem;
import jp.co.sellalix.app.model.app.myseven.PagerItem;
import jp.co.sellalix.app.model.app.myseven.PayPayItem;
import jp.co.sellalix.app.view.BarcodeView;
import jp.co.sellalix.app.view.NanacoMobileButton;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.myseven.BalancePriceView;
import jp.dalronex.android.ext.sdk.view.PayPayInformationView;

import kotlin.Unit;

public class PagerFragment extends BaseFragment implements View.OnClickListener, MenuListener {

    private String logTag = getClass().getName();

    private BarcodeView barcodeView;

    /**
     * Set when a barcode page is bound; the long-press listener reads this field, not a local, so
     * it copies the number that was last shown.
     */
    private String barcodeNumber;

    /**
     * Assigned only in bindItemView; the nanaco and mile branches of onCreateView use locals of
     * the same name, so updateBalance works against this field only for pages bound through
     * bindItemView.
     */
    private BalancePriceView pointBalanceView;

    /**
     * Non-null only after a PayPay page was created; onPause, onResume and onCancel use this null
     * check to act only on PayPay pages.
     */
    @Nullable
    PayPayInformationView payPayInformationView;

    /**
     * Non-null exactly while a refresh is scheduled; startPayPayRefresh and stopPayPayRefresh keep
     * it that way so at most one timer runs.
     */
    @Nullable
    private Timer refreshTimer;

    public static PagerFragment newInstance(PagerItem item, int requestCode) {
        // The request code stored here is returned later by getDefaultTabIndex and is matched
        // against incoming activity results.
        Bundle b = new Bundle();
        b.putParcelable("key_item", item);
        b.putInt("key_request_code", requestCode);

        PagerFragment f = new PagerFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * 引数にRequestCodeとして requestCode を追加して PagerFragment を生成する
     *
     * @param item        表示するデータ
     * @param requestCode リクエストコード
     * @return インスタンス
     */
    public static PagerFragment newInstanceWithRequestCode(PagerItem item, int requestCode) {
        // Writes the same two argument keys as newInstance, so pages built by either factory
        // behave the same.
        Bundle b = new Bundle();
        b.putParcelable("key_item", item);
        b.putInt("key_request_code", requestCode);

        PagerFragment f = new PagerFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getDefaultTabIndex() {
        Bundle b = getArguments();
        // Without arguments the base class default is used; with arguments but no stored code,
        // getInt yields 0.
        return (b == null) ? super.getDefaultTabIndex() : b.getInt("key_request_code");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results whose request code equals this page's stored code are passed upward; all
        // other results stop here after the base handling.
        if (requestCode == getDefaultTabIndex()) {
            Fragment parent = getParentFragment();
            // Walks up the fragment tree and hands the result to the nearest ancestor that
            // implements NavigationListener, then stops, so at most one ancestor receives it.
            while (parent != null) {
                if (parent instanceof NavigationListener) {
                    parent.onActivityResult(requestCode, resultCode, data);
                    break;
                }
                parent = parent.getParentFragment();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Fetched once for every click, although only the deep-link cases use it.
        AppProperty prop = getAppProperty();
        switch (v.getId()) {
            case R.id.barcode_layout:
                MainActivity a = (MainActivity) getActivity();
                a.showMemberBarcode();
                break;
            case R.id.registerButton:
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_status_area), getString(R.string.event_action_nanaco_appeal), null);
                // If no URL is configured for this key, the tap still sends its analytics event
                // but opens nothing.
                String link = prop.getLinkURL(getContext(), "nanaco_link_appeal_lp_android");
                if (link != null) {
                    handleDeepLink(link, getString(R.string.screen_name_nanaco_link_appeal_lp),
                            getScreenName(), false);
                }
                break;
            case R.id.detailButton:
                ((MainActivity) getActivity()).closeSlideMenu();
                // Both detail buttons open the same balance screen with request code 1; they
                // differ only in the analytics action they report.
                startFragmentForResult(1, NanacoBalanceFragment.class);
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_status_area), getString(R.string.event_action_nanaco_details),  null);
                break;
            case R.id.detail2Button:
                ((MainActivity) getActivity()).closeSlideMenu();
                startFragmentForResult(1, NanacoBalanceFragment.class);
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_status_area), getString(R.string.event_action_nanaco_details2),  null);
                break;
            case R.id.chargeButton:
                // Hands off to the separate nanaco app for charging rather than opening a screen
                // inside this app.
                NanacoMobileButton.openNanacoApp(getContext());
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_status_area), getString(R.string.event_action_nanaco_charge),  null);
                break;
            case R.id.detail3Button:
                // A missing mile link makes this tap do nothing; unlike the nanaco appeal link, no
                // analytics event is sent.
                String link2 = prop.getLinkURL(getContext(), "mile_about");
                if (link2 != null) {
                    handleDeepLink(link2, getScreenName(), getScreenName(), false);
                }
                break;
            case R.id.mailePageButton:
                MainActivity a2 = (MainActivity) getActivity();
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_status_area), getString(R.string.event_action_mile_balance_check),  null);
                a2.openMileScreen();
                break;
            default:
                break;
        }
    }

    private Unit openQrCodeScreen() {
        // The preference is written before the activity is asked to open PayPay, so the value
        // chosen here is already stored when that call runs; openChargeScreen does the same with
        // "charge".
        AppPreferences.setPaypayScreen(getActivity(), "qrcode");
        ((MainActivity) getActivity()).onPayPayMemberClick();
        return null;
    }

    private Unit openChargeScreen() {
        AppPreferences.setPaypayScreen(getActivity(), "charge");
        ((MainActivity) getActivity()).onPayPayMemberClick();
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle b = getArguments();
        // With no arguments or no item, no view is created for this page.
        if (b == null) return null;

        PagerItem item = b.getParcelable("key_item");
        if (item == null) return null;

        View v;
        if (item instanceof NanacoMoneyItem) {
            v = inflater.inflate(R.layout.view_page_nanaco_money, container, false);
            BalancePriceView priceBalanceView = v.findViewById(R.id.priceBalance);
            BalancePriceView pointBalanceView = v.findViewById(R.id.pointBalance);
            SEJApplication app = getSEJApplication();
            NanacoInfo nanacoInfo = NanacoInfo.getInstance(app.getNanacoInfo());
            MemberInfo mem = app.getStoredMemberInfo();
            boolean hasNanacoCard = ((mem != null) && mem.hasNanacoCard());
            ImageView nanacoTitleImageView = v.findViewById(R.id.nanacoTitle);
            View registerButton = v.findViewById(R.id.registerButton);
            View detailButton = v.findViewById(R.id.detailButton);
            View detail2Button = v.findViewById(R.id.detail2Button);
            View chargeButton = v.findViewById(R.id.chargeButton);
            View nanacoAppeal = v.findViewById(R.id.nanacoAppeal);
            View pointLabel = v.findViewById(R.id.pointLabel);
            registerButton.setOnClickListener(this);
            detailButton.setOnClickListener(this);
            detail2Button.setOnClickListener(this);
            chargeButton.setOnClickListener(this);
            // Every optional control starts hidden, and the branches below turn on only the ones
            // that fit the card state, so no control stays visible from the layout defaults.
            registerButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            detail2Button.setVisibility(View.GONE);
            chargeButton.setVisibility(View.GONE);
            nanacoAppeal.setVisibility(View.GONE);
            pointLabel.setVisibility(View.GONE);
            priceBalanceView.setVisibility(View.GONE);
            pointBalanceView.setVisibility(View.GONE);

            // With no stored member info, or a member without a card, the registration appeal
            // appears instead of any balance.
            if (!hasNanacoCard) {
                nanacoTitleImageView.setImageDrawable(getActivity().getDrawable(R.drawable.status_nanaco_title2));
                registerButton.setVisibility(View.VISIBLE);
                nanacoAppeal.setVisibility(View.VISIBLE);
            } else {
                nanacoTitleImageView.setImageDrawable(getActivity().getDrawable(R.drawable.status_nanaco_title));
                pointLabel.setVisibility(View.VISIBLE);
                // The balance display setting (app settings) chooses which balances show.
                priceBalanceView.setVisibility(app.getMySevenDisplaySetting().isShownNanacoMoneyBalance() ? View.VISIBLE : View.GONE);
                pointBalanceView.setVisibility(app.getMySevenDisplaySetting().isShownNanacoPointBalance() ? View.VISIBLE : View.GONE);
                // When the balance was read from the card, the second detail button and charge button are shown; otherwise
                // only the regular detail button. Without nanaco info, dashes replace both
                // balances, but the detail button still appears.
                if (nanacoInfo != null) {
                    // Example: a card holder whose info came from the card (nanacoFromFelica true)
                    // sees detail2Button and chargeButton; otherwise only detailButton appears.
                    if (app.nanacoFromFelica) {
                        detail2Button.setVisibility(View.VISIBLE);
                        chargeButton.setVisibility(View.VISIBLE);
                    } else {
                        detailButton.setVisibility(View.VISIBLE);
                    }
                    priceBalanceView.setScaledPrice(nanacoInfo.getMoneyBlance(), 6);
                    pointBalanceView.setPrice(nanacoInfo.getPointBlance());
                } else {
                    priceBalanceView.showDash();
                    pointBalanceView.showDash();
                    detailButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (item instanceof PayPayItem) {
            v = inflater.inflate(R.layout.view_page_paypay, container, false);
            payPayInformationView = v.findViewById(R.id.pay_pay_information);
            // type が 0 のときはルートビューへのタッチをすべて消費する
            payPayInformationView.getRootView().setOnTouchListener((view, event) -> ((PayPayItem) item).getType() == 0);
            // Both listeners are method references that first store the target PayPay screen and
            // then ask MainActivity to open PayPay.
            payPayInformationView.setLoginListener(this::openQrCodeScreen);
            payPayInformationView.setChargeListener(this::openChargeScreen);

            // When type is not 0 the root view forwards taps to onClick, which acts only if the
            // root's id matches one of its cases.
            if (((PayPayItem) item).getType() != 0) {
                v.setOnClickListener(this);
            }
        } else if (item instanceof MileItem) {
            v = inflater.inflate(R.layout.view_page_mile, container, false);
            BalancePriceView pointBalanceView = v.findViewById(R.id.pointBalance);

            MileInfo info = getSEJApplication().getMileInfo();
            if (info != null) {
                String balance = info.getMileBalance();
                if (balance != null) {
                    // Integer.parseInt throws NumberFormatException if the stored balance string
                    // is not a plain integer, for example "1,200".
                    pointBalanceView.setPrice(Integer.parseInt(balance));
                } else {
                    pointBalanceView.showDash();
                }
            } else {
                pointBalanceView.showDash();
            }

            View detail3Button = v.findViewById(R.id.detail3Button);
            View mailePageButton = v.findViewById(R.id.mailePageButton);
            detail3Button.setOnClickListener(this);
            mailePageButton.setOnClickListener(this);
        } else {
            // Any other item type supplies its own layout id, and bindItemView wires it; the view
            // it returns is the one just inflated.
            v = inflater.inflate(item.getLayoutResourceId(), container, false);
            bindItemView(v, item);
        }
        return v;
    }

    private View bindItemView(View v, PagerItem item) {
        if (item instanceof NewBarcodeItem) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // The screen size is read only to size the barcode relative to the display width.
            display.getSize(size);

            String barcodeNumber1 = getSEJApplication().getBarcodeNo();
            barcodeNumber = barcodeNumber1;
            barcodeView = v.findViewById(R.id.barcodeView);
            // The barcode is drawn at 70% of the screen width, e.g. 1080 px wide gives (int)(1080
            // * 0.7) = 756 px.
            barcodeView.showTopBarcode(barcodeNumber, BarcodeFormat.CODE_128, false, (int) (size.x * 0.7));
            TextView barcodeTextView = v.findViewById(R.id.barcodeText);
            barcodeTextView.setVisibility(View.VISIBLE);
            barcodeTextView.setText(barcodeView.formatBarcodeText(barcodeNumber));
            View barcodeLayout = v.findViewById(R.id.barcodeTextArea);
            // A long press on the number area copies the barcode number to the clipboard and
            // reports the copy to analytics; returning true consumes the press so no plain click
            // follows.
            barcodeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String eventCategory = getString(R.string.event_category_myseven_barcode_number);
                    String eventAction = getString(R.string.event_action_myseven_barcode_long_tap);
                    String label = getString(R.string.event_label_myseven_barcode_copy);
                    copyToClipboard(getContext(), getContext().getString(R.string.barcode_copy_clip_data_label), barcodeNumber, eventCategory, eventAction, label);
                    return true;
                }
            });
        }

        // Every item bound here, barcode or not, gets its balance shown, so this layout needs a
        // view with id pointBalance.
        pointBalanceView = v.findViewById(R.id.pointBalance);
        updateBalance(item);

        // The layout's contents decide if the whole page is tappable: only when it has a
        // detailButton are root taps routed to onClick.
        if (v.findViewById(R.id.detailButton) != null) {
            v.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return null;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onPause() {
        // Stopping the timer on pause means refresh ticks only while this page is in the resumed
        // state.
        if (payPayInformationView != null) {
            stopPayPayRefresh();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (payPayInformationView != null) {
            startPayPayRefresh();
        }
    }

    private void startPayPayRefresh() {
        Log.d(logTag, "PagerFragment startPayPayInformationViewRefresh");
        // onResume can run again without a matching stop; this check keeps a second timer from
        // being scheduled.
        if (refreshTimer != null) {
            return;
        }

        // TimerTask runs on the Timer's own background thread, so each tick is posted to the main
        // looper because views may only be touched there.
        Handler handler = new Handler(Looper.getMainLooper());
        refreshTimer = new Timer();
        // 90秒ごとにメインスレッドでPayPay情報を更新する
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        payPayInformationView.refresh();
                        Log.d(logTag, "PagerFragment mInfoView.refresh()");
                    }
                });
            }
        }, 90000L, 90000L);
    }

    private void stopPayPayRefresh() {
        Log.d(logTag, "PagerFragment stopPayPayInformationViewRefresh");
        // A cancelled Timer cannot be scheduled again, so the field is cleared and the next start
        // creates a new one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration happens only while attached to an activity; onStop removes it, so the
        // fragment is a listener only between start and stop.
        if (getActivity() != null) {
            getSEJApplication().addListener(this);
        }
    }

    @Override
    public void onStop() {
        SEJApplication app = getSEJApplication();
        if (app != null) app.removeListener(this);

        super.onStop();
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onCancel() {
        // When the menu is cancelled, PayPay pages refresh their information view.
        if (payPayInformationView != null) {
            payPayInformationView.refresh();
        }
    }

    public void updateBalance(PagerItem item) {
        // A null item or one with no data shows the no-data state; otherwise its balance is
        // displayed. The field must already be assigned by bindItemView before this runs.
        if (item != null) {
            if (item.hasData()) {
                pointBalanceView.setPrice(item.getBalance());
            } else {
                pointBalanceView.showNoData();
            }
        } else {
            pointBalanceView.showNoData();
        }
    }
}
