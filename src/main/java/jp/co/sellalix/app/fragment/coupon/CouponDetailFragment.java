/*
 * Shows one held coupon's detail screen and lets the user use, delete or hide it. onCreate reads
 * the coupon id, sequence number and state from the arguments, and onViewCreated binds the views
 * and starts the detail request, call 300. onResponseSuccess branches on the call id: a good 300
 * builds couponInfo, binds it and then starts the item request 302, while delete 301 and hide 303
 * close the activity. couponInfo stays null until 300 succeeds, and onClick ignores every tap
 * until then. Which buttons and messages show depends on the coupon's state code, "0", "1", "3" or
 * "4".
 */
package jp.co.sellalix.app.fragment.coupon;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiError;
import app.api.coupon.ChangeHoldCouponDispStateTask;
import app.api.coupon.CouponItemListTask;
import app.api.coupon.CouponSsiInfoTask;
import app.api.coupon.DeleteHoldCouponTask;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ProductDetailFragment;
import jp.co.sellalix.app.fragment.ProductStockFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.coupon.CouponItemListResponse;
import jp.co.sellalix.app.model.api.response.coupon.CouponSsiInfoInfo;
import jp.co.sellalix.app.model.api.response.coupon.GetCouponSsiInfoResponse;
import jp.co.sellalix.app.model.api.response.product.Error;
import jp.co.sellalix.app.model.api.response.product.Item;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.SEJTextView;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.coupon.CouponItemView;

import sinm.oc.mz.exception.MbaasException;

/**
 * Acts as its own click listener for the buttons, image area and link, as the
 * ActivityResultCallback for dialogs with request codes 298 and 297, which log out, and as the
 * listener for the coupon's product list.
 */
public class CouponDetailFragment extends BaseFragment implements View.OnClickListener, ActivityResultCallback,
        CouponItemView.ItemListener {

    /**
     * Set only from the arguments in onCreate and left null when there are none; couponId and
     * couponSeqNo together name the coupon in the detail and delete requests, and couponId also
     * names the key-visual image.
     */
    private String couponId;
    private String couponSeqNo;
    /**
     * The state as passed by the caller; it feeds only the screen name and the use screen's
     * arguments, while buttons and messages follow couponInfo.getState() from the server.
     */
    private String couponState;
    /**
     * Null until a 300 response with service info arrives; onViewCreated resets it, and onClick
     * and bindCouponDetail check it to skip work before the detail is known.
     */
    private CouponInfo couponInfo;
    private Button useButton;
    private Button deleteButton;
    private TextView titleText;
    private TextView reportText;

    private TextView detailText;
    private TextView expirationText;
    private TextView timeLimitAlertText;
    private ImageView couponImageView;
    private View bottomArea;
    private LinearLayout couponImageArea;
    private TextView linkText;
    private ImageView newProductImageView;
    private View linkTextLayout;
    private TextView messageText;
    CouponItemView couponItemView;
    /**
     * Kept so the 300 response handler can reveal the no-detail area after inflation.
     */
    private View rootView;
    private TextView couponText;
    private SEJTextView changeDisplayButton;
    private TextView couponText2;
    private View couponTextArea;
    private View couponTextArea2;

    /**
     * The keys here must match those read in onCreate; a key renamed on one side leaves the field
     * null.
     */
    public static Bundle createArguments(String couponId, String couponSeqNo, String couponState) {
        Bundle arguments = new Bundle();
        arguments.putString("couponId", couponId);
        arguments.putString("couponSeqNo", couponSeqNo);
        arguments.putString("couponState", couponState);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            couponId = args.getString("couponId");
            couponSeqNo = args.getString("couponSeqNo");
            couponState = args.getString("couponState");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_detail, container, false);
        Button goHomeButton = (Button) rootView.findViewById(R.id.goHomeButton);
        goHomeButton.setOnClickListener(v -> onGoHomeClicked(v));

        TextView noMessageText = (TextView)rootView.findViewById(R.id.noMessageText);
        // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
        noMessageText.setText(Html.fromHtml(getResources().getString(R.string.no_coupon_detail)));

        return rootView;
    }

    @Override
    public void onPause() {
        // Only loads started with this fragment as tag, such as the coupon image in
        // bindCouponDetail, are cancelled.
        ImageLoader.cancelTag(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        useButton = (Button) view.findViewById(R.id.button1);
        deleteButton = (Button) view.findViewById(R.id.button2);

        titleText = (TextView) view.findViewById(R.id.titleTextView);
        titleText.setVisibility(View.VISIBLE);

        reportText = (TextView) view.findViewById(R.id.reportTextView);
        reportText.setVisibility(View.VISIBLE);

        detailText = (TextView) view.findViewById(R.id.detailTextView);
        expirationText = (TextView) view.findViewById(R.id.expirationTextView);
        couponImageView = (ImageView) view.findViewById(R.id.couponImageView);
        timeLimitAlertText = (TextView) view.findViewById(R.id.timeLimitAlertText);
        linkTextLayout = view.findViewById(R.id.linkTextLayout);

        couponImageArea = (LinearLayout) view.findViewById(R.id.couponImageArea2);
        newProductImageView = (ImageView) view.findViewById(R.id.couponNewProductImageView);
        messageText = (TextView) view.findViewById(R.id.messageText);
        couponText = (TextView) view.findViewById(R.id.couponTextView);
        couponText2 = (TextView) view.findViewById(R.id.couponTextView2);
        couponTextArea = view.findViewById(R.id.couponTextViewArea);
        couponTextArea2 = view.findViewById(R.id.couponTextViewArea2);
        linkText = (TextView) view.findViewById(R.id.linkText);
        couponItemView = (CouponItemView) view.findViewById(R.id.couponItemView);
        bottomArea = view.findViewById(R.id.bottomArea);
        ((AddScrollView) view.findViewById(R.id.scrollView)).setTargetView(bottomArea);

        // These four views and the hide button all route to onClick, which picks the action by
        // view id.
        useButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        couponImageArea.setOnClickListener(this);
        linkText.setOnClickListener(this);

        changeDisplayButton = (SEJTextView) view.findViewById(R.id.change_display_button);
        changeDisplayButton.setOnClickListener(this);
        // Cleared so taps on a re-created view do nothing until the fresh detail response sets it
        // again.
        couponInfo = null;

        // Each view creation fetches the detail anew; the result arrives in onResponseSuccess,
        // onResponseError or onNetworkError under call id 300.
        requestCouponDetail();
    }

    @Override
    public void onClick(View v) {
        if (couponInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.linkText:
                // The analytics hit is sent even when the link URL is null; only the navigation is
                // skipped.
                getApp().sendGaHitOrScreen(getString(R.string.event_category_coupon_article), getString(R.string.event_action_special_link_tap), couponInfo.getLnkFarUrl());
                if (couponInfo.getLnkFarUrl() != null)
                    openUrlOrDeepLink(couponInfo.getLnkFarUrl(), getScreenName(), getScreenName(), false);

                break;

            case R.id.couponImageArea2:
                getApp().sendGaHitOrScreen(getString(R.string.event_category_coupon_article), getString(R.string.event_action_key_visual_tap), couponInfo.getLnkFarUrl());
                if (couponInfo.getLnkFarUrl() != null)
                    openUrlOrDeepLink(couponInfo.getLnkFarUrl(), getScreenName(), getScreenName(), false);
                break;

            // Both buttons share one branch, and the action follows the coupon's state, not which
            // button was tapped: "0" opens the use screen, "4" or "1" deletes, and any other
            // state, such as "3", does nothing.
            case R.id.button1:
            case R.id.button2:
                String state = couponInfo.getState();
                if ("0".equals(state)) {
                    // Navigation is checked and then disabled before the use screen opens, the
                    // same guard the hide button uses.
                    if (!isNavigationEnabled()) return;
                    disableNavigationShort();
                    resetLoading();
                    getApp().sendGaHitOrScreen(getString(R.string.event_category_coupon_ticket), getString(R.string.event_action_coupon_use), getString(R.string.event_label_format1, couponId));
                    // The use screen opens under request code 100 with the argument state
                    // couponState, not the server state just checked.
                    startFragmentWithBundle(100, CouponUseFragment.class, CouponUseFragment.newArguments(couponId, couponSeqNo, couponState));

                } else if ("4".equals(state) || "1".equals(state)) {
                    // 削除する
                    resetLoading();
                    // The delete request uses the argument ids, and its success under call 301
                    // closes this screen.
                    requestCouponRemoval();
                }
                break;

            case R.id.change_display_button:
                if (!isNavigationEnabled()) return;
                disableNavigationShort();
                // The dialog's result goes to onHideDialogResult, which sends the hide request
                // only for a non-zero result code.
                ErrorDialogFragment.showTwoButtonDialog(0, getFragmentManagerCompat(), R.string.coupon_hide_dialog_title, R.string.coupon_hide_dialog_message, R.string.coupon_hide_dialog_hide, R.string.cancel, (requestCode, resultCode, data) -> onHideDialogResult(requestCode, resultCode, data));
                break;
        }
    }

    /**
     * Does nothing when the fragment has no activity or application, as after detaching; otherwise
     * the main activity restarts.
     */
    private void onGoHomeClicked(View v) {
        FragmentActivity activity = getActivity();
        SEJApplication application = getApp();
        if (activity == null || application == null) return;
        application.restartMainActivity(activity);
    }

    /**
     * Sends a one-coupon display-state change under call 303; onHideDialogResult passes "1". The
     * request model CouponInfo is written out in full because the app's CouponInfo holds the
     * simple name in this file.
     */
    private void requestCouponHide(CouponInfo couponInfo, String disp_state) {
        stopLoading();
        String sessionId = getSessionId();
        ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo> list = new ArrayList<>();
        list.add(new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(couponInfo.getId(), couponInfo.getSeqNo()));
        putCallback(303, ChangeHoldCouponDispStateTask.create(getActivity(), 303, sessionId, list, disp_state, this));
    }

    /**
     * Deletes the coupon named by the argument ids, sent as a one-element list under call 301.
     */
    private void requestCouponRemoval() {
        String sessionId = getSessionId();
        ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo> list = new ArrayList<>();
        list.add(new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(couponId, couponSeqNo));
        putCallback(301, DeleteHoldCouponTask.create(getActivity(), 301, sessionId, list, this));
    }

    private void requestCouponItems() {
        stopLoading();

        // The item task is not registered with putCallback, yet its response still comes back to
        // onResponseSuccess as call 302 through the listener passed here; the app's region code is
        // sent with the coupon id.
        CouponItemListTask.create(getActivity(), 302, couponId, getApp().getRegionCode(), this);
    }

    private void requestCouponDetail() {
        stopLoading();
        String sessionId = getSessionId();
        // Registered under call 300 with the session, coupon id and sequence number.
        putCallback(300, CouponSsiInfoTask.create(getActivity(), 300, sessionId, couponId, couponSeqNo, this));
    }

    /**
     * Hides both buttons first so a rebind shows at most one: state "0" shows an enabled use
     * button, "3" a disabled one, "4" or "1" the delete button, and any other state, such as "2",
     * neither.
     */
    private void updateButtons(View view) {
        useButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        if (couponInfo.getState().equals("0")) {
            useButton.setText(getString(R.string.button_use));
            useButton.setEnabled(true);
            useButton.setVisibility(View.VISIBLE);

        } else if (couponInfo.getState().equals("3")) {
            useButton.setText(getString(R.string.button_use));
            useButton.setEnabled(false);
            useButton.setVisibility(View.VISIBLE);

        } else if (couponInfo.getState().equals("4")
                || couponInfo.getState().equals("1")) {
            deleteButton.setText(getString(R.string.button_delete));
            deleteButton.setEnabled(true);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies couponInfo into the views. It runs after a good 300 response and also on 300 errors,
     * where it returns at once if no detail was ever loaded, so a failed first load leaves the
     * views unbound.
     */
    private void bindCouponDetail() {
        View view = getView();
        if (view == null || couponInfo == null) {
            return;
        }

        titleText.setText(couponInfo.getLongSlspmtnMttr());
        reportText.setText(couponInfo.getSpecialReport());
        detailText.setText(couponInfo.getUseCautnMatters());
        // State "3" shows the start time text, every other state the usual time text.
        if (couponInfo.getState().equals("3")) {
            expirationText.setText(couponInfo.getStartTimeText(getActivity()));
        } else {
            expirationText.setText(couponInfo.getTimeText(getActivity()));
        }
        // The alert row is only ever made visible; nothing in this fragment hides it, so an empty
        // alert leaves it as the layout set it.
        if (couponInfo.getTimeAlertText(getActivity()) != null && !"".equals(couponInfo.getTimeAlertText(getActivity()))) {
            timeLimitAlertText.setVisibility(View.VISIBLE);
            timeLimitAlertText.setText(couponInfo.getTimeAlertText(getActivity()));
        }

        // Tagged with this fragment so onPause can cancel it; both callbacks do nothing.
        ImageLoader.loadWithTag(getActivity(), couponImageView, couponInfo.getImage(), this, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        });

        // The key-visual URL is the API host, then the image path, then the coupon id plus ".png";
        // for id "123" it ends in "123.png".
        final String strUrl = getActivity().getString(R.string.url_api_host) + getActivity().getString(R.string.url_coupon_detail_image_path) + couponId + ".png";
        Logger.logInfo(getClass().getSimpleName() + " setLayout url_coupon_detail_image_path:" + strUrl);

        // The image is fetched first, and the area shows only when it loads; a failed load hides
        // the area and logs the error.
        ImageLoader.loadWithCache(getActivity(), strUrl, new Callback() {
            @Override
            public void onSuccess() {
                // This analytics hit fires on each successful load, so every rebind sends it
                // again.
                getApp().sendGaHitOrScreen(getString(R.string.event_category_coupon_article), getString(R.string.event_action_key_visual_display), couponId);
                couponImageArea.setVisibility(View.VISIBLE);
                newProductImageView.setVisibility(View.VISIBLE);
                ImageLoader.loadInto(getActivity(), newProductImageView, strUrl);
                ImageLoader.cancelUrl(strUrl);
            }

            @Override
            public void onError(Exception e) {
                couponImageArea.setVisibility(View.GONE);
                newProductImageView.setVisibility(View.GONE);
                Logger.logError(e);
            }
        });

        // The link row shows only for a non-empty URL; its tap opens the link without the
        // analytics hit that the linkText tap in onClick sends.
        if (couponInfo.getLnkFarUrl() != null && !"".equals(couponInfo.getLnkFarUrl())) {
            linkTextLayout.setVisibility(View.VISIBLE);
            linkTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrlOrDeepLink(couponInfo.getLnkFarUrl(), getScreenName(), getScreenName(), false);
                }
            });
        }

        // The hide button shows only for a usable coupon, state "0", that is still displayed,
        // display state "0"; the hide request then sends display state "1".
        if (couponInfo.getState().equals("0")
                && couponInfo.getDispState().equals("0")) {
            changeDisplayButton.setVisibility(View.VISIBLE);
        } else {
            changeDisplayButton.setVisibility(View.GONE);
        }

        // Buttons are set before the message views, and both read the same state code.
        updateButtons(view);
        updateMessageViews(view);

        view.requestLayout();
    }

    /**
     * Resets the message and stamp texts before choosing by state: "0" shows the usage note in
     * normal colour and type, "3" the start time, "1" and "4" a red message plus the same stamp
     * text in both areas. Any other state leaves the message and stamp texts hidden.
     */
    private void updateMessageViews(View view) {
        messageText.setVisibility(View.GONE);
        couponText.setText("");
        couponText2.setText("");
        couponText.setVisibility(View.GONE);
        couponText2.setVisibility(View.GONE);
        if (couponInfo.getState().equals("0")) {
            messageText.setText(getString(R.string.coupon_detail_use_exposition2));
            messageText.setVisibility(View.VISIBLE);
            messageText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColor, null));
            messageText.setTypeface(Typeface.DEFAULT);

        } else if (couponInfo.getState().equals("3")) {
            // State "3" sets no colour or typeface, so the text keeps whatever it had before.
            messageText.setText(couponInfo.getStartTimeText(getActivity()));
            messageText.setVisibility(View.VISIBLE);

        } else if (couponInfo.getState().equals("1")) {
            messageText.setText(getString(R.string.coupon_already_used_message));
            messageText.setVisibility(View.VISIBLE);
            messageText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColorRed, null));

            couponText.setText(getString(R.string.coupon_already_used_message_image));
            couponText2.setText(getString(R.string.coupon_already_used_message_image));
            couponText.setVisibility(View.VISIBLE);
            couponText2.setVisibility(View.VISIBLE);

            // The stamp areas are only made visible here; no state hides them again.
            couponTextArea.setVisibility(View.VISIBLE);
            couponTextArea2.setVisibility(View.VISIBLE);

        } else if (couponInfo.getState().equals("4")) {
            messageText.setText(getString(R.string.coupon_expired_message));
            messageText.setVisibility(View.VISIBLE);

            couponText.setText(getString(R.string.coupon_expired_message_image));
            couponText2.setText(getString(R.string.coupon_expired_message_image));
            couponText.setVisibility(View.VISIBLE);
            couponText2.setVisibility(View.VISIBLE);

            couponTextArea.setVisibility(View.VISIBLE);
            couponTextArea2.setVisibility(View.VISIBLE);

            messageText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColorRed, null));
        }

        // The bottom area shows for every state once the detail is bound.
        bottomArea.setVisibility(View.VISIBLE);
    }

    /**
     * Opens product detail as modal 5001; the button flag is inverted, so btnDispFlg "1" sends "0"
     * and anything else, null included, sends "1".
     */
    @Override
    public void onItemClick(Item item) {
        // クーポン記事「お取り扱い商品」タップ時
        getApp().sendGaHitOrScreen(getString(R.string.event_category_coupon_article), getString(R.string.event_action_open_products_detail), item.getCode());
        startModalAnimated(5001, ProductDetailFragment.class, ProductDetailFragment.createArgumentsWithLocation(item.getCode(), getApp().getRegionCode(), "1".equals(item.getBtnDispFlg()) ? "0" : "1", "ProductList", "000000", null, null, null, null, null));
    }

    /**
     * Only records the analytics hit; no screen opens from here.
     */
    @Override
    public void onMoreClick() {
        // クーポン記事「お取り扱い商品」の一覧表示ボタン
        getApp().sendGaHitOrScreen(getString(R.string.event_category_coupon_article), getString(R.string.event_action_open_products_stock), getString(R.string.event_label_list_tap));
    }

    /**
     * Opens the product's stock screen as modal 5002 with its code, name and main picture.
     */
    @Override
    public void onItemButtonClick(Item item) {
        getApp().sendGaHitOrScreen(getString(R.string.event_category_coupon_article), getString(R.string.event_action_open_products_stock), item.getCode());
        startModalAnimated(5002, ProductStockFragment.class, ProductStockFragment.buildArguments(getContext(), item.getCode(), "000000", item.getName(), item.getMainPictureUrl(), null));
    }

    @Override
    public void onResponseSuccess(int callId, int httpStatus, ResponseModel res) {
        // The base class sees every response first, and endLoading then runs for every call id
        // before the branches.
        super.onResponseSuccess(callId, httpStatus, res);
        // Call 300 handling. A null model gives a dialog that closes the activity. Errors 052 and
        // member errors use request code 298, which onResult turns into a logout. Result codes
        // other than "000" and "050" show a dialog and hide the item and image views. "050" shows
        // the no-detail area. "000" binds the detail and only then requests the items.
        endLoading();
        if (300 == callId) {
            GetCouponSsiInfoResponse model = (GetCouponSsiInfoResponse) res;
            if (model == null) {
                ErrorDialogFragment.showOneButtonDialog(0, getFragmentManager(), 0, R.string.common_error_message, R.string.ok, (requestCode, resultCode, data) -> closeActivity());
                return;
            }
            CommonInfo commonInfo = model.getCommonInfo();
            String errorCode = commonInfo.getResultCode();
            String strMsg = ApiError.getDisplayMessage(getActivity(), httpStatus, commonInfo);
            if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo)) {
                if (ApiError.isError052(commonInfo)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, strMsg, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), strMsg, false);
                }
            } else if (!"000".equals(errorCode) && !"050".equals(errorCode)) {
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), strMsg, false);
                couponItemView.setVisibility(View.GONE);
                couponImageArea.setVisibility(View.GONE);
                couponImageView.setVisibility(View.GONE);
            } else if ("050".equals(errorCode)) {
                rootView.findViewById(R.id.noMessageArea).setVisibility(View.VISIBLE);
                if ("ME_SZZ_AI00016".equals(commonInfo.getMessageCode())) {
                    couponItemView.setVisibility(View.GONE);
                    couponImageArea.setVisibility(View.GONE);
                    couponImageView.setVisibility(View.GONE);
                } else if ("PROD_AW_00001".equals(commonInfo.getMessageCode())) {
                }
            } else {
                if (model.getServiceInfo() == null) {
                    ErrorDialogFragment.showOneButtonDialog(0, getFragmentManager(), 0, R.string.common_error_message, R.string.ok, (requestCode, resultCode, data) -> closeActivity());
                } else {
                    // The only place couponInfo becomes non-null; the detail is bound before the
                    // item request starts.
                    couponInfo = new CouponInfo(couponId, couponSeqNo, (CouponSsiInfoInfo) model.getServiceInfo());
                    bindCouponDetail();
                    requestCouponItems();
                    Logger.logObject(model);
                }
            }
        } else if (301 == callId) {
            // The state is set to "2" locally before the target is told; a target that is null or
            // not a CouponInfoListener gets no update.
            couponInfo.setState("2");
            if (getTargetFragment() != null && getTargetFragment() instanceof CouponInfoListener) {
                ((CouponInfoListener) getTargetFragment()).onCouponUpdated(couponInfo);
            }

            if (getFragmentManagerCompat() != null) {
                getFragmentManagerCompat().popBackStack();
            }
            // Opened as a modal (startFragmentWithBundle), it closes like a hide (303); the list reloads on its result.
            closeActivity();

        } else if (302 == callId) {
            CouponItemListResponse model = (CouponItemListResponse) res;
            if (model == null) {
                couponItemView.setVisibility(View.GONE);
                return;
            }

            CommonInfo commonInfo = null;
            String errorCode = "";
            String messageCode = "";
            // An errors array wins over commonInfo: the result code then comes from the model and
            // the message code from the first error, while commonInfo stays null. With neither
            // present, both codes stay empty.
            Error[] errors = model.getErrors();
            if (errors != null && model.getErrors().length > 0) {
                Error error = model.getErrors()[0];
                errorCode = model.getResultCode();
                messageCode = error.getErrorCode();
            } else if (model.getCommonInfo() != null) {
                commonInfo = model.getCommonInfo();
                errorCode = commonInfo.getResultCode();
                messageCode = commonInfo.getMessageCode();
            }

            // Any empty code counts as success, so a response with no errors and no commonInfo
            // still shows its items; a "000" or "050" result does the same in the next branch.
            if (errorCode == null || errorCode.isEmpty() || messageCode == null || messageCode.isEmpty()) {
                if (model.getResult() != null) {
                    List<Item> itemList = model.getResult().getItems();
                    if (itemList != null && !itemList.isEmpty()) {
                        couponItemView.setVisibility(View.VISIBLE);
                        couponItemView.setItem(itemList);
                        couponItemView.setListener(this);
                        couponItemView.initForScreen(getContext());
                    } else {
                        couponItemView.setVisibility(View.GONE);
                    }
                } else {
                    couponItemView.setVisibility(View.GONE);
                }

            } else if ("000".equals(errorCode) || "050".equals(errorCode)) {
                if (model.getResult() != null) {
                    List<Item> itemList = model.getResult().getItems();
                    if (itemList != null && !itemList.isEmpty()) {
                        couponItemView.setVisibility(View.VISIBLE);
                        couponItemView.setItem(itemList);
                        couponItemView.setListener(this);
                        couponItemView.initForScreen(getContext());
                    } else {
                        couponItemView.setVisibility(View.GONE);
                    }
                } else {
                    couponItemView.setVisibility(View.GONE);
                }
            } else {
                // These known message and result code pairs map to their own messages; request
                // code 0 makes onResult do nothing when the dialog closes.
                if ("PROD_AE_00003".equals(messageCode) && "100".equals(errorCode)) {
                    String strMsg = getString(R.string.appcenter_error_request_param_prod_000066);
                    ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), strMsg, false);
                } else if ("PROD_AE_00007".equals(messageCode) && "100".equals(errorCode)) {
                    String strMsg = getString(R.string.appcenter_error_request_param_prod_000070);
                    ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), strMsg, false);
                } else if ("PROD_AE_00021".equals(messageCode) && "100".equals(errorCode)) {
                    String strMsg = getString(R.string.appcenter_error_request_param_prod_000082);
                    ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), strMsg, false);
                } else if ("PROD_AE_00009".equals(messageCode) && "500".equals(errorCode)) {
                    String strMsg = getString(R.string.appcenter_error_internal_server_error_prod_000072);
                    ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), strMsg, false);
                } else if ("PROD_AE_00012".equals(messageCode) && "500".equals(errorCode)) {
                    String strMsg = getString(R.string.appcenter_error_internal_server_error_prod_000075);
                    ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), strMsg, false);
                } else {
                    String strMsg = "";
                    if (commonInfo != null) {
                        // An 054 error returns with no dialog and skips the view hiding below.
                        if (ApiError.isError054(commonInfo)) {
                            return;
                        } else {
                            strMsg = ApiError.getDisplayMessage(getActivity(), httpStatus, commonInfo);
                            ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), strMsg, false);
                        }
                    } else {
                        // Reached when the codes came from the errors array, since commonInfo is
                        // then null; this dialog closes the activity.
                        ErrorDialogFragment.showOneButtonDialog(0, getFragmentManager(), 0, R.string.common_error_message, R.string.ok, (requestCode, resultCode, data) -> closeActivity());
                    }
                }
                // Every other failure hides the item list and both coupon images.
                couponItemView.setVisibility(View.GONE);
                couponImageArea.setVisibility(View.GONE);
                couponImageView.setVisibility(View.GONE);
            }
        } else if (303 == callId) {
            // Unlike delete, a hide notifies no target fragment; the analytics hit is skipped when
            // the fragment has no activity.
            updateLastAccess();
            if (getActivity() != null) {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_coupon_display_state), getString(R.string.event_action_remove), getString(R.string.event_label_coupon_detail));
            }
            closeActivity();

        }
    }

    /**
     * For call 300 it tries to bind, which does nothing unless a detail was loaded before; for 303
     * it dismisses the shown dialog. The base class then handles every call id.
     */
    @Override
    public void onNetworkError(int callId) {
        endLoading();
        if (300 == callId) {
            bindCouponDetail();

        } else if (callId == 303) {
            ErrorDialogFragment.dismissDialog(getFragmentManagerCompat());
        }

        super.onNetworkError(callId);
    }

    /**
     * For call 300 commonInfo is read without a null check. Item errors, call 302, are dropped
     * without a dialog and never reach the base class; 303 dismisses the dialog first.
     */
    @Override
    public void onResponseError(int requestId, int httpStatusCode, CommonInfo commonInfo, MbaasException e) {
        endLoading();
        if (300 == requestId) {
            // A 300 error with both codes set shows a dialog, 298 for the logout cases and 402
            // otherwise; with either code missing it only tries to bind.
            if (commonInfo.getResultCode() != null && !commonInfo.getResultCode().isEmpty() && commonInfo.getMessageCode() != null && !commonInfo.getMessageCode().isEmpty()) {
                String strMsg = ApiError.getDisplayMessage(getActivity(), httpStatusCode, commonInfo);
                if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo)) {
                    if (ApiError.isError052(commonInfo)) {
                        ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, strMsg, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), strMsg, false);
                    }
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), strMsg, false);
                }
            }else{
                bindCouponDetail();
            }

        } else if (302 == requestId) {
        } else if (303 == requestId) {
            ErrorDialogFragment.dismissDialog(getFragmentManagerCompat());
            super.onResponseError(requestId, httpStatusCode, commonInfo, e);
        } else {
            super.onResponseError(requestId, httpStatusCode, commonInfo, e);
        }
    }

    @Override
    protected String getScreenName() {
        // Built from the coupon id and the argument state, and also passed as both screen names
        // when links open.
        return getString(R.string.screen_name_coupon_article, couponId, couponState);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_coupon_detail);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Only request codes 298 and 297 act, by logging out; results for 402 and 0 are ignored here.
     */
    @Override
    public void onResult(int callId, int resultCode, Bundle data) {
        if (callId == 298
                || callId == 297) {
            logout();
        }
    }

    /**
     * Result code 0 returns without hiding; any other code restarts loading and sends display
     * state "1" for the current coupon.
     */
    private void onHideDialogResult(int callId, int resultCode, Bundle data) {
        if (resultCode == 0) {
            return;
        }
        resetLoading();
        requestCouponHide(couponInfo, "1");
    }
}
