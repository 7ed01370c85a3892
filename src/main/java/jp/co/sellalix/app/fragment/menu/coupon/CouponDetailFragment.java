/*
 * Shows the detail of one held coupon. The arguments carry its ID, sequence number and state.
 * onResume clears couponInfo and requests the detail as type 300; onResponseSuccess builds a
 * CouponInfo from the reply and calls updateCouponInfo, which fills the texts, images, buttons and
 * messages according to the state string. A tap opens CouponUseFragment for state "0", or sends a
 * delete request (type 301) for states "1" and "4". After a successful delete the state becomes
 * "2", a target fragment that implements CouponInfoListener is told, and the back stack is popped.
 */
package jp.co.sellalix.app.fragment.menu.coupon;

import jp.co.sellalix.app.fragment.coupon.CouponInfoListener;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.squareup.picasso.Callback;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import app.api.coupon.DeleteHoldCouponTask;
import app.api.coupon.CouponSsiInfoTask;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.coupon.GetCouponSsiInfoResponse;
import jp.co.sellalix.app.model.app.coupon.CouponInfo;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * クーポン詳細画面
 */
public class CouponDetailFragment extends BaseFragment implements View.OnClickListener, ActivityResultCallback {

    /**
     * Read from the arguments in onCreate and sent with both the detail request and the delete
     * request; it stays null if the fragment was created without arguments.
     */
    private String couponId;                        // クーポンID

    private String couponSeqNo;                     // クーポンシーケンスNO

    /**
     * The state supplied by the caller. It is used only in the tracking screen name and forwarded
     * to CouponUseFragment; what is displayed comes from couponInfo.
     */
    private String couponState;                     // クーポン状態

    /**
     * Null until a detail response with service info arrives. onResume resets it, and onClick and
     * updateCouponInfo do nothing while it is null.
     */
    private CouponInfo couponInfo;                  // クーポン情報

    // View
    private Button useButton;                       // ボタン1
    /**
     * Both buttons have this fragment as click listener, and onClick chooses the action from the
     * coupon state, not from which button was pressed.
     */
    private Button deleteButton;                    // ボタン2
    private TextView titleTextView;                 // クーポンタイトル
    private TextView reportTextView;                // 特記
    private TextView detailTextView;                // 利用上の注意
    private TextView expirationTextView;            // 有効期限
    private ImageView couponImageView;              // クーポン画像
    /**
     * Container of the new-product image; it is shown or hidden together with newProductImageView,
     * depending on whether that image loads.
     */
    private LinearLayout couponImageArea;
    private ImageView newProductImageView;
    private TextView messageTextView;               // 小メッセージ表示
    private TextView couponTextView;                // 画像メッセージ表示
    private TextView couponTextView2;               // 画像メッセージ表示
    private View couponTextViewArea;
    private View couponTextViewArea2;
    /**
     * Given to the scroll view as its target in onViewCreated and made visible at the end of
     * updateMessages.
     */
    private View bottomArea;                        // ボタン背景

    /**
     * Bundle生成
     *
     * @param couponId    クーポンID
     * @param couponSeqNo クーポンシーケンスNO
     * @param couponState クーポン状態
     * @return Bundle
     */
    public static Bundle createArguments(String couponId, String couponSeqNo, final String couponState) {

        // The keys must match those read in onCreate. For example, createArguments("A1", "2", "0")
        // comes back in onCreate as couponId "A1", couponSeqNo "2" and couponState "0".
        Bundle bundle = new Bundle();
        bundle.putString("couponId", couponId);
        bundle.putString("couponSeqNo", couponSeqNo);
        bundle.putString("couponState", couponState);
        return bundle;
    }

    @Override
    protected String getTrackingScreenName() {
        // The format receives couponId and the state passed in by the caller, so the tracked name
        // reflects the state at navigation time, not the refreshed one.
        return getString(R.string.screen_name_coupon_article, couponId, couponState);
    }

    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle args) {

        // Only request code 200 with RESULT_OK leads to logout; every other code or result is
        // ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            logout();
        }
    }

    @Override
    public String getToolbarTitle() {

        return getString(R.string.title_coupon_detail);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {

        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {

        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments all three identifiers stay null and are sent that way in the requests.
        if (getArguments() != null) {
            couponId = getArguments().getString("couponId");
            couponSeqNo = getArguments().getString("couponSeqNo");
            couponState = getArguments().getString("couponState");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_coupon_detail, container, false);
    }

    @Override
    public void onPause() {

        // Cancels image loads started with this fragment as their tag, which here is the main
        // coupon image from updateCouponInfo.
        ImageLoader.cancelTag(this);
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // 再表示時はクーポン情報取得
        couponInfo = null;
        // Refetching on every resume picks up a state change, for example after returning from
        // CouponUseFragment. Clearing couponInfo first makes clicks do nothing until fresh data
        // arrives.
        requestCouponDetail();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // View定義
        useButton = view.findViewById(R.id.button1);
        deleteButton = view.findViewById(R.id.button2);
        titleTextView = view.findViewById(R.id.titleTextView);
        // Title and special report are forced visible here, whatever the layout declares.
        titleTextView.setVisibility(View.VISIBLE);
        reportTextView = view.findViewById(R.id.reportTextView);
        reportTextView.setVisibility(View.VISIBLE);
        detailTextView = view.findViewById(R.id.detailTextView);
        expirationTextView = view.findViewById(R.id.expirationTextView);
        couponImageView = view.findViewById(R.id.couponImageView);
        couponImageArea = view.findViewById(R.id.couponImageArea2);
        newProductImageView = view.findViewById(R.id.couponNewProductImageView);
        messageTextView = view.findViewById(R.id.messageText);
        couponTextView = view.findViewById(R.id.couponTextView);
        couponTextView2 = view.findViewById(R.id.couponTextView2);
        couponTextViewArea = view.findViewById(R.id.couponTextViewArea);
        couponTextViewArea2 = view.findViewById(R.id.couponTextViewArea2);
        bottomArea = view.findViewById(R.id.bottomArea);

        // ボタンの押下設定
        AddScrollView scroll = (AddScrollView) view.findViewById(R.id.scrollView);
        scroll.setTargetView(bottomArea);

        useButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * クーポン詳細取得要求を実行する
     */
    private void requestCouponDetail() {

        showLoading();
        String apiKey = getApiKey();
        // The same type 300 is the value that onResponseSuccess, onResponseError and
        // onNetworkError branch on.
        putCallback(300, CouponSsiInfoTask.create(getActivity(), 300, apiKey, couponId, couponSeqNo, this));
    }

    /**
     * クーポン削除要求を実行する
     */
    private void requestCouponDelete() {
        String apiKey = getApiKey();
        // The delete API takes a list of request-model CouponInfo objects, a different class from
        // the app-model couponInfo field, hence the full name. The list holds only this one
        // coupon.
        ArrayList<jp.co.sellalix.app.model.api.request.coupon.CouponInfo> couponInfoList = new ArrayList<>();
        couponInfoList.add(new jp.co.sellalix.app.model.api.request.coupon.CouponInfo(couponId, couponSeqNo));
        // Unlike the detail request, this one shows no loading indicator.
        putCallback(301, DeleteHoldCouponTask.create(getActivity(), 301, apiKey, couponInfoList, this));
    }

    /**
     * クーポン情報をViewに設定する
     */
    private void updateCouponInfo() {

        View view = getView();
        // Returns early both when the view is gone and when an error path calls this before any
        // detail has arrived.
        if (view == null || couponInfo == null) {
            return;
        }

        // テキスト情報設定
        titleTextView.setText(couponInfo.getLongSlspmtnMttr());
        reportTextView.setText(couponInfo.getSpecialReport());
        detailTextView.setText(couponInfo.getUseCautnMatters());

        // 期限の表記を出し分け
        if (couponInfo.getState().equals("3")) {
            expirationTextView.setText(couponInfo.getStartTimeText(getActivity()));
        } else {
            expirationTextView.setText(couponInfo.getEndTimeText(getActivity()));
        }

        // 画像読み込み
        ImageLoader.loadWithTag(getActivity(), couponImageView, couponInfo.getImage(), this, null);

        // 新商品画像読み込み
        String fileName = getActivity().getString(R.string.url_api_host) + getActivity().getString(R.string.url_coupon_detail_image_path) + couponId + ".png";
        // The URL is host + image path + couponId + ".png"; for example, couponId "A1" gives
        // <host><path>A1.png. The image is fetched into the cache first. Only on success is the
        // area shown and the image bound; on failure the area is hidden, so a coupon without such
        // an image leaves no empty space.
        ImageLoader.loadWithCache(getActivity(), fileName, new Callback() {
            @Override
            public void onSuccess() {
                couponImageArea.setVisibility(View.VISIBLE);
                newProductImageView.setVisibility(View.VISIBLE);
                ImageLoader.loadInto(getActivity(), newProductImageView, fileName);
                ImageLoader.cancelUrl(fileName);
            }

            @Override
            public void onError(Exception e) {
                couponImageArea.setVisibility(View.GONE);
                newProductImageView.setVisibility(View.GONE);
                Logger.log(e);
            }
        });

        // Buttons and messages both read couponInfo.getState(), so they are updated only here,
        // after the null check.
        updateButtons(view);
        updateMessages(view);

        view.requestLayout();
    }

    /**
     * ボタン表示更新
     *
     * @param view 画面View
     */
    private void updateButtons(final View view) {

        // ボタンの表示設定
        useButton.setVisibility(View.GONE);
        // Both buttons start hidden, so any state not listed below, such as "2", shows no button
        // at all.
        deleteButton.setVisibility(View.GONE);

        // State "0" gives an enabled use button, "3" a disabled use button, and "1" or "4" an
        // enabled delete button.
        if (couponInfo.getState().equals("0")) {
            // 未利用状態なら「利用する」
            useButton.setText(getString(R.string.button_use));
            useButton.setEnabled(true);
            useButton.setVisibility(View.VISIBLE);
        } else if (couponInfo.getState().equals("3")) {
            // 未来日なら無効な「利用する」
            useButton.setText(getString(R.string.button_use));
            useButton.setEnabled(false);
            useButton.setVisibility(View.VISIBLE);
        } else if (couponInfo.getState().equals("4") || couponInfo.getState().equals("1")) {
            // 利用済み、期限切れ時なら「削除」
            deleteButton.setText(getString(R.string.button_delete));
            deleteButton.setEnabled(true);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * メッセージ表示更新
     *
     * @param view 画面View
     */
    private void updateMessages(final View view) {
        // メッセージ表示設定
        messageTextView.setVisibility(View.GONE);
        // Everything is reset first, because this runs on every refresh and the previous state's
        // texts, colors and visibilities would otherwise stay.
        couponTextView.setText("");
        couponTextView2.setText("");
        couponTextView.setVisibility(View.GONE);
        couponTextView2.setVisibility(View.GONE);
        couponTextViewArea.setVisibility(View.GONE);
        couponTextViewArea2.setVisibility(View.GONE);
        messageTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColor, null));

        if (couponInfo.getState().equals("0")) {
            // 未利用状態なら
            messageTextView.setText(getString(R.string.coupon_detail_use_exposition2));
            messageTextView.setVisibility(View.VISIBLE);
            // Only state "0" sets the default typeface; the other branches leave the typeface as
            // it was.
            messageTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColor, null));
            messageTextView.setTypeface(Typeface.DEFAULT);
        } else if (couponInfo.getState().equals("3")) {
            // 未来日なら
            messageTextView.setText(couponInfo.getStartTimeText(getActivity()));
            messageTextView.setVisibility(View.VISIBLE);
        } else if (couponInfo.getState().equals("1")) {
            // 利用済み状態なら
            messageTextView.setText(getString(R.string.coupon_already_used_message));
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColorRed, null));
            couponTextView.setText(getString(R.string.coupon_already_used_message_image));
            couponTextView2.setText(getString(R.string.coupon_already_used_message_image));
            couponTextView.setVisibility(View.VISIBLE);
            couponTextView2.setVisibility(View.VISIBLE);
            couponTextViewArea.setVisibility(View.VISIBLE);
            couponTextViewArea2.setVisibility(View.VISIBLE);
        } else if (couponInfo.getState().equals("4")) {
            // 期限切れ時なら
            messageTextView.setText(getString(R.string.coupon_expired_message));
            messageTextView.setVisibility(View.VISIBLE);
            couponTextView.setText(getString(R.string.coupon_expired_message_image));
            couponTextView2.setText(getString(R.string.coupon_expired_message_image));
            couponTextView.setVisibility(View.VISIBLE);
            couponTextView2.setVisibility(View.VISIBLE);
            couponTextViewArea.setVisibility(View.VISIBLE);
            couponTextViewArea2.setVisibility(View.VISIBLE);
            messageTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColorRed, null));
        }

        // The button area is shown for every state, even when both buttons are hidden.
        bottomArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponseError(final int requestType, final int responseId, final CommonInfo info, final MbaasException exception) {
        // Runs for any failing request type, including the delete request, which never showed the
        // indicator.
        hideLoading();
        if (300 == requestType) {
            // couponInfo was cleared in onResume, so a failed refetch normally leaves the screen
            // as it was. The base-class handling follows in every case.
            updateCouponInfo();
        }
        super.onResponseError(requestType, responseId, info, exception);
    }

    @Override
    public void onNetworkError(final int requestType) {

        hideLoading();
        if (300 == requestType) {
            // As in onResponseError, a null couponInfo makes this return early.
            updateCouponInfo();
        }
        super.onNetworkError(requestType);
    }

    @Override
    public void onResponseSuccess(final int requestType, final int responseId, final ResponseModel response) {

        // The base class handles the response before the loading indicator is hidden.
        super.onResponseSuccess(requestType, responseId, response);

        hideLoading();

        if (300 == requestType) {
            // クーポン詳細取得
            GetCouponSsiInfoResponse couponSsiInfoResponse = (GetCouponSsiInfoResponse) response;
            // A missing response or missing service info counts as failure. A confirmation dialog
            // with the common error message is shown, and its result callback closes the activity.
            if (couponSsiInfoResponse != null && couponSsiInfoResponse.getServiceInfo() != null) {
                couponInfo = new CouponInfo(couponId, couponSeqNo, couponSsiInfoResponse.getServiceInfo());
                updateCouponInfo();
            } else {
                CommonDialogFactory.showConfirmDialog(
                    0,
                    getFragmentManager(),
                    0,
                    R.string.common_error_message,
                    R.string.ok,
                    new ActivityResultCallback() {
                        @Override
                        public void onResult(final int requestCode, final int resultCode, final Bundle args) {
                            closeActivity();

                            return;
                        }
                    }
                );
            }
            // Logged in both branches, including when the response is null.
            Logger.log(couponSsiInfoResponse);
        } else if (requestType == 301) {
            // クーポン削除
            if (couponInfo != null) {
                // The local copy is marked "2" before it is passed on, so the listener receives
                // the deleted coupon with that state.
                couponInfo.setState("2");
            }
            // If no target fragment is set, or it does not implement CouponInfoListener, nothing
            // is notified and only the back-stack pop follows.
            if (couponInfo != null && getTargetFragment() != null
                && getTargetFragment() instanceof CouponInfoListener) {
                ((CouponInfoListener) getTargetFragment()).onCouponUpdated(couponInfo);
            }
            // Returns to the previous screen after a successful delete.
            if (getFragmentManagerCompat() != null) {
                getFragmentManagerCompat().popBackStack();
            }
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {

        // nullの場合は何もしない
        if (couponInfo == null) return;

        // Both button IDs share one branch, and the buttons are visible only in the states handled
        // here.
        switch (view.getId()) {
            case R.id.button1:
            case R.id.button2:
                String state = couponInfo.getState();
                // コーポン状態が「有効」
                if ("0".equals(state)) {
                    // When navigation is disabled, the tap is dropped completely and no event is
                    // sent.
                    if (!isNavEnabled()) {
                        return;
                    }

                    resetLoading();
                    lockClicksBriefly();
                    // An analytics event labelled with the coupon ID is sent. CouponUseFragment
                    // then opens with request code 100 and receives the couponState that was
                    // originally passed in.
                    getSEJApplication().sendEvent(getString(R.string.event_category_coupon_ticket),
                        getString(R.string.event_action_coupon_use),
                        getString(R.string.event_label_format1, couponId));

                    // ---------------------------------------------
                    // 利用する
                    // コーポン状態が「有効」の場合
                    // ---------------------------------------------
                    startFragmentWithArgs(100, CouponUseFragment.class, CouponUseFragment.createArguments(couponId, couponSeqNo, couponState));

                    // コーポン状態が「利用済」もしくは、「クーポン有効期限切れ
                } else if ("4".equals(state) || "1".equals(state)) {
                    // ---------------------------------------------
                    // 削除
                    // ---------------------------------------------
                    lockClicksBriefly();
                    // States "1" and "4" send a delete request. In state "3" the button is
                    // disabled, and any other state does nothing.
                    requestCouponDelete();
                }
                break;
        }
    }
}
