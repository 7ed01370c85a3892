/*
 * Shows one product's detail screen and keeps its favorite state. When the view is built, it may
 * read the last device location and then requests the product detail. Each API answer comes back
 * through onResponseSuccess or onResponseError, keyed by the API id constants. The detail answer
 * fills the product text and picks one bottom area, then either requests one shop's stock (from a
 * store detail with stock shown) or settles the favorite state. The favorite state lives in
 * favoriteFlg and the two heart buttons; a heart tap sends a register or release request, and its
 * answer flips both. Error dialogs carry request codes that onResult turns into going back or
 * logging out.
 */
package jp.co.sellalix.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import app.api.ApiError;
import app.favorite.FavoriteProductRegistedTask;
import app.favorite.RegistFavoriteProductTask;
import app.omni.OmniRequest;
import app.omni.OmniResultCallback;
import app.member.token.LogoutRequest;
import app.network.product.ItemInfoDetailCall;
import app.network.product.StockFromShopFetcher;
import app.dialog.ErrorDialogFragment;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.activity.ModalAnimationActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.LocationUtils;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.favorite.FavoriteProductId;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteProductInfo;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteProductList;
import jp.co.sellalix.app.model.api.response.favorite.GetFavoriteProductRegistedResponse;
import jp.co.sellalix.app.model.api.response.product.Item;
import jp.co.sellalix.app.model.api.response.product.ItemInfoDetailResponse;
import jp.co.sellalix.app.model.api.response.product.Nutritional;
import jp.co.sellalix.app.model.api.response.product.Stock;
import jp.co.sellalix.app.model.api.response.product.StockFromShopResponse;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.product.ProductItem;
import jp.co.sellalix.app.util.HtmlLoadTask;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.exception.MbaasException;

/**
 * 商品詳細画面
 *
 */
public class ProductDetailFragment extends BaseFragment {
    // 各ステータスコード
    // API
    private static final int API_ITEM_INFO_DETAIL = 301;
    /**
     * These ids are passed to each request call and handed back as apiId, so they must stay
     * distinct from each other and from the 399 branch in onResponseSuccess.
     */
    private static final int API_STOCK_FROM_SHOP = 302;
    private static final int API_GET_FAVORITE_PRODUCT_REGISTED = 304;
    private static final int API_REGIST_FAVORITE_PRODUCT = 305;

    /**
     * Request code for the stock-search modal, matched in onActivityResult. It must not equal the
     * dialog request codes 297, 298 and 402 that onResult handles.
     */
    private static final int CODE_INPUT_MODAL = 5003;

    /**
     * ターゲットフラグメントが実装するインターフェース。
     */
    public interface ProductDetailFragmentListener {
    }

    /**
     * Set in onAttach from the target fragment when there is one; it stays null when there is no
     * target fragment.
     */
    private ProductDetailFragmentListener listener;

    /**
     * Inflated in onCreateView before any request starts; every response handler looks its views
     * up through it.
     */
    private View rootView;
    /**
     * Null until a detail response with a result arrives; the search button, both heart taps and
     * the favorite register handler read its name, code and other fields.
     */
    private Item item;

    /**
     * Copied from the arguments in onCreate; each one is null when the caller used
     * createArguments, which sets only the item, area, new-item flag and genre keys.
     */
    private String itemId;
    private String areaCode;
    private String newItemSearchFlg;
    /**
     * The value "StoreDetail" changes the left toolbar button, the screen name, the analytics
     * actions, which bottom area shows and whether shop stock is requested.
     */
    private String from;
    private String apiGenreCode;
    /**
     * From a store detail, "1" makes the detail handler request shop stock, and any value but "0"
     * lets the stock or release-date bottom area show.
     */
    private String stockNoDispFlg;
    /**
     * "0" is the state in which the selected heart shows and "1" the state in which the plain
     * heart shows. Null means unknown, so the server is asked. Register responses flip it between
     * the two values.
     */
    private String favoriteFlg;
    private String shopId;
    /**
     * Last device fix from the fused client. It stays null when permission, location mode or the
     * lookup gives none. The stock request sends it, and the distance text needs it.
     */
    private Location location;

    /**
     * At most one of the two heart buttons is visible at a time; both start hidden and are hidden
     * again on favorite errors.
     */
    private Button favoriteButton;
    private Button favoriteButtonSelected;
    /**
     * Created in onCreateView before requestItemDetail runs, because that method reads it.
     */
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Parallel arrays loaded in onCreate: index i holds a prefecture code and that prefecture's
     * store latitude and longitude as strings. Index 0 is the fallback entry.
     */
    private String[] prefecturesCodes;
    private String[] storePrefectureLatitudes;
    private String[] storePrefectureLongitudes;

    // Flag for whether we are processing a favorite request. Need this to make sure we don't send a duplicate request e.g. if they press the button twice.
    private boolean favoriteClickLocked = false;

    /**
     * 引数生成
     */
    public static Bundle createArguments(String itemId, String areaCode, String newItemSearchFlg, String apiGenreCode) {
        // Keys here must match the ones onCreate reads; any key left out comes back as null there.
        Bundle args = new Bundle();
        args.putString("item_id", itemId);
        args.putString("area_code", areaCode);
        args.putString("new_item_search_flg", newItemSearchFlg);
        args.putString("api_genre_code", apiGenreCode);
        return args;
    }

    /**
     * 引数生成
     */
    public static Bundle createArgumentsWithLocation(String itemId, String areaCode, String newItemSearchFlg,
            String from, String apiGenreCode, String shopId, String locationLat, String locationLon, String stockNonDispFlg,String favoriteFlg) {
        // stockNonDispFlg is stored under "stock_no_disp_flg", the key onCreate reads into
        // stockNoDispFlg, and favoriteFlg seeds the heart state without a server lookup.
        Bundle args = new Bundle();
        args.putString("item_id", itemId);
        args.putString("area_code", areaCode);
        args.putString("new_item_search_flg", newItemSearchFlg);
        args.putString("from", from);
        args.putString("api_genre_code", apiGenreCode);
        args.putString("shop_id", shopId);
        args.putString("location_Lat", locationLat);
        args.putString("location_Lon", locationLon);
        args.putString("stock_no_disp_flg", stockNonDispFlg);
        args.putString("favorite_flg", favoriteFlg);
        return args;
    }
    
    /**
     * 商品詳細情報リクエスト
     */
    private void requestItemDetail() {
        // Both branches end in the same detail request and differ only in whether the location is
        // looked up first, so location may still be null when the detail response arrives.
        try {
            // && binds tighter than ||, so this branch runs when both location permissions are
            // denied, or when location mode is off even though a permission is granted.
            int status = LocationUtils.getLocationMode(getContext());
            if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) || LocationUtils.isLocationModeOff(status)) {

                // The residence code comes from the cached value when there is no member data,
                // from the common info of an SNS-registered member, or from the first address code
                // of an omni-registered member; otherwise it stays null.
                String residence = null;
                SEJApplication application = getSEJApplication();
                if (application == null) {
                    return;
                }
                MemberInfo info = AppPreferences.getMemberInfo(application);
                //まだ設定されていない場合は新規会員
                if (info == null || info.getOVO() == null) {
                    residence = application.getCachedResidence();
                } else {
                    if (OmniRequest.isSnsRegistration(info.getOVO())) {
                        if (info.getOVO().getAppCmnInfoMstInfo() != null) {
                            residence = info.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                        }
                    } else if (OmniRequest.isOmniRegistration(info.getOVO())) {
                        residence = info.getOVO().getMemberBasicInfo().getAddressCd1();
                    }
                }

                // Index 0 is the default when no residence code matches.
                LatLng storeLatLng = new LatLng(Double.parseDouble(storePrefectureLatitudes[0]), Double.parseDouble(storePrefectureLongitudes[0]));
                if (residence != null) {
                    // Codes are compared as integers, so "01" matches "1". The first match picks
                    // the same index in both coordinate arrays. Both strings must parse as
                    // integers, since only SecurityException is caught below.
                    for (int i = 0; i < prefecturesCodes.length; i++) {
                        if (Integer.parseInt(residence) == Integer.parseInt(prefecturesCodes[i])) {
                            storeLatLng = new LatLng(Double.parseDouble(storePrefectureLatitudes[i]), Double.parseDouble(storePrefectureLongitudes[i]));
                            break;
                        }
                    }
                }
                // 商品詳細情報
                ItemInfoDetailCall.newInstance(getActivity(), API_ITEM_INFO_DETAIL, itemId, areaCode, newItemSearchFlg, this);
            } else {
                // getLastLocation can complete successfully with a null result, so location may
                // stay null. The listener sends the detail request in both outcomes, after
                // location has been set. ProductDetailFragment.this is needed because inside the
                // listener "this" is the listener.
                fusedLocationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                if (task.isSuccessful()) {
                                    location = task.getResult();

                                } else {
                                    Logger.logInfo("Current location is null. Using defaults.");
                                    Logger.logDebug("Exception: " + task.getException());                        }
                                // 商品詳細情報
                                ItemInfoDetailCall.newInstance(getActivity(), API_ITEM_INFO_DETAIL, itemId, areaCode, newItemSearchFlg, ProductDetailFragment.this);
                            }
                        });
            }
        } catch (SecurityException e) {
            // When this exception is thrown, no detail request has been sent, so no detail
            // response will reach onResponseSuccess.
            Logger.logDebug("Exception: " + e.getMessage());
        }
    }

    /**
     * 現在地情報が取得できなかった場合に表示する現在地を取得する
     */
    private LatLng getNearestStoreLatLng() {
        // Falls back to index 0 when the fragment is detached, no residence is known or no code
        // matches. Example: residence "13", with "13" at index 12 of the code array, returns the
        // coordinates stored at index 12.
        LatLng storeLatLng = new LatLng(Double.parseDouble(storePrefectureLatitudes[0]), Double.parseDouble(storePrefectureLongitudes[0]));

        String residence = null;
        SEJApplication application = getSEJApplication();
        if (application == null) {
            return storeLatLng;
        }
        MemberInfo info = AppPreferences.getMemberInfo(application);
        //まだ設定されていない場合は新規会員
        if (info == null || info.getOVO() == null) {
            residence = application.getCachedResidence();
        } else {
            if (OmniRequest.isSnsRegistration(info.getOVO())) {
                if (info.getOVO().getAppCmnInfoMstInfo() != null) {
                    residence = info.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }
            } else if (OmniRequest.isOmniRegistration(info.getOVO())) {
                residence = info.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        }

        // Same residence matching as in requestItemDetail, but here the first match is returned
        // directly.
        if (residence != null) {
            for (int i = 0; i < prefecturesCodes.length; i++) {
                if (Integer.parseInt(residence) == Integer.parseInt(prefecturesCodes[i])) {
                    return new LatLng(Double.parseDouble(storePrefectureLatitudes[i]),
                            Double.parseDouble(storePrefectureLongitudes[i]));
                }
            }
        }

        return storeLatLng;
    }

    /**
     * Favorite/unfavorite click ("hearts") - with GA tracking
     */
    private void onFavoriteClick(View v) {
        // The analytics hit is sent before the lock check, so taps made while a request is pending
        // are still counted.
        Logger.logInfo("favoriteButtonClick: ");
        // Create separate event if on a store's detail screen.
        if ("StoreDetail".equals(from)) {
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_products_detail_store_register_tap), itemId);
        } else {
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_products_detail_register_tap), itemId);
        }
        // Check that we aren't already processing a favorite request
        if (favoriteClickLocked){
            return;
        }
        // Set locked and disable buttons for 2s
        favoriteClickLocked = true;
        // The 2-second timer only re-enables the buttons. favoriteClickLocked is cleared only by
        // onResume and by the register success or error handlers.
        favoriteButton.setEnabled(false);
        favoriteButtonSelected.setEnabled(false);
        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // for a click listener, so the runnable can touch the buttons.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                favoriteButton.setEnabled(true);
                favoriteButtonSelected.setEnabled(true);
            }
        }, 2000);
        // お気に入り商品登録
        String sessionId = getSessionId();
        // Without a session, no request is sent.
        if (sessionId != null && sessionId.length() > 0) {
            String regist_flg ;
            // The flag sent is the opposite of favoriteFlg: "0" (selected heart shown) sends "1",
            // and any other value sends "0". favoriteFlg must be non-null here, and item must
            // already be loaded for its name.
            if(favoriteFlg.equals("0")){
                regist_flg ="1";
            }else{
                regist_flg = "0";
            }
            // The answer arrives with API_REGIST_FAVORITE_PRODUCT in onResponseSuccess, which
            // flips favoriteFlg and the hearts, or in onResponseError, which only releases the
            // lock.
            RegistFavoriteProductTask.create(getActivity(), API_REGIST_FAVORITE_PRODUCT, sessionId, itemId, item.getName(),regist_flg, this);
        }
    }

    /**
     * Unfavorite/favorite click ("hearts") - with GA tracking
     */
    private void onFavoriteReleaseClick(View v) {
        // Same flow as onFavoriteClick but bound to the selected heart; only the analytics action
        // names differ.
        Logger.logInfo("favoriteButtonClick: ");
        // Create separate event if on a store's detail screen.
        if ("StoreDetail".equals(from)) {
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_products_detail_store_lift_tap), itemId);
        } else {
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_products_detail_lift_tap), itemId);

        }
        // Check that we aren't already processing a favorite request
        if (favoriteClickLocked){
            return;
        }
        // Set locked and disable buttons for 2s
        favoriteClickLocked = true;
        favoriteButton.setEnabled(false);
        favoriteButtonSelected.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                favoriteButton.setEnabled(true);
                favoriteButtonSelected.setEnabled(true);
            }
        }, 2000);
        // お気に入り商品登録
        String sessionId = getSessionId();
        if (sessionId != null && sessionId.length() > 0) {
            // reg_flg starts as favoriteFlg but is always replaced by its opposite below; for
            // example, favoriteFlg "1" sends "0".
            String reg_flg = favoriteFlg;
            if(favoriteFlg.equals("0")){
                reg_flg ="1";
            }else{
                reg_flg = "0";
            }
            RegistFavoriteProductTask.create(getActivity(), API_REGIST_FAVORITE_PRODUCT, sessionId, itemId, item.getName(),reg_flg, this);
        }
    }

    /**
     * Restarts the main activity through the application object, and does nothing once the
     * fragment is detached.
     */
    private void onGoHomeClick(View v) {
        FragmentActivity activity = getActivity();
        SEJApplication application = getSEJApplication();
        if (activity != null && application != null) {
            application.restartMainActivity(activity);
        }
    }

    /*--
    // ヘッダ固有処理
    /---------------------------------------------------------------------------------------------*/
    @Override
    public String getToolbarTitle() {
        // An empty title means the toolbar shows no text on this screen.
        return "";
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        // Shows BACK when opened from a store detail, and CLOSE otherwise.
        if ("StoreDetail".equals(from)) {
            return SEJToolbar.ButtonType.BACK;
        }
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void startModalAnimated(int requestCode, Class fragmentClass, Bundle args) {
        // Hosts fragmentClass in ModalAnimationActivity with a slide-in-from-top and
        // slide-out-to-bottom animation. args are merged into the same extras, so an args key
        // named fragmentClass, openAnim or closeAnim would replace these values. The result comes
        // back in onActivityResult under requestCode.
        Intent intent = new Intent(getActivity(), ModalAnimationActivity.class);
        intent.putExtra("fragmentClass", fragmentClass);
        intent.putExtra("openAnim", R.anim.slide_in_top);
        intent.putExtra("closeAnim", R.anim.slide_out_bottom);
        intent.putExtras(args);
        startActivityForResult(intent, requestCode);
    }

    /*--
    // レスポンス処理
    /---------------------------------------------------------------------------------------------*/
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Request codes come from the error dialogs in this class: 402 goes back, and 297 and 298
        // log out. Dialogs shown with code 0 fall to default and do nothing on dismissal.
        switch (requestCode) {
        case 402: {
            navigateBack();
            break;
        }
        case 298:
        case 297: {
            // The logout happens only when hosted in ModalAnimationActivity.
            Activity activity = getActivity();
            // Only ModalAnimationActivity logs out here; elsewhere nothing happens.
            if (activity instanceof ModalAnimationActivity) {
                ((ModalAnimationActivity) activity).executeLogout();
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected String getScreenName() {
        // The screen name follows from, the same way the analytics actions do.
        if ("StoreDetail".equals(from)) {
            return getString(R.string.screen_name_store_products_detail);
        } else {
            return getString(R.string.screen_name_products_detail);
        }
    }

    @Override
    protected SEJApplication getSEJApplication() {
        // Returns null while detached. onPause and the click handlers dereference the result
        // directly, so they rely on the fragment being attached.
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getSEJApplication();
        }
        return (SEJApplication) activity.getApplication();
    }

    /**
     * ターゲットフラグメントから{@link ProductDetailFragmentListener}を取得する。
     * ターゲットフラグメントがインターフェースを実装していない場合、ClassCastExceptionを投げる。
     */
    @Override
    public void onAttach(Context activity) {
        // The listener is optional: a missing target fragment is only logged, but a target
        // fragment that does not implement the interface makes the attach fail.
        Logger.logInfo("onAttach start");
        super.onAttach(activity);
        Fragment tf = getTargetFragment();
        try {
            if (tf != null) {
                this.listener = (ProductDetailFragmentListener) tf;
            } else {
                Logger.logInfo("getTargetFragment()がnullです");
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("ProductDetailFragmentListenerをimplementしていません");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so the arguments and the prefecture arrays are ready
        // when requestItemDetail is called there.
        super.onCreate(savedInstanceState);
        // argumentsからパラメータを取得する。
        if (getArguments() != null) {
            itemId = getArguments().getString("item_id", null);
            areaCode = getArguments().getString("area_code", null);
            newItemSearchFlg = getArguments().getString("new_item_search_flg", null);
            from = getArguments().getString("from", null);
            apiGenreCode = getArguments().getString("api_genre_code", null);
            shopId = getArguments().getString("shop_id", null);
            getArguments().getString("location_Lat", null);
            getArguments().getString("location_Lon", null);
            stockNoDispFlg = getArguments().getString("stock_no_disp_flg", null);
            favoriteFlg = getArguments().getString("favorite_flg",null);
        }
        // The three arrays must have equal length, with entries aligned by index, because the
        // residence lookups read all three with one index.
        prefecturesCodes = getResources().getStringArray(R.array.prefectures_code);
        storePrefectureLatitudes = getResources().getStringArray(R.array.store_prefectures_latitude);
        storePrefectureLongitudes = getResources().getStringArray(R.array.store_prefectures_longitude);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners and the hidden hearts are set up first; the detail request starts last, after
        // fusedLocationClient exists.
        rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);

        Button searchButton = rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the stock search modal with CODE_INPUT_MODAL so onActivityResult can read
                // its "goto" result. It reads item, so it needs a detail response to have filled
                // item.
                startModalAnimated(CODE_INPUT_MODAL, ProductStockFragment.class, ProductStockFragment.buildArguments(
                        getContext(), item.getCode(), apiGenreCode, item.getName(), item.getMainPictureUrl(), from));
                getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_detail), getString(R.string.event_action_open_products_stock), item.getCode());
            }

        });

        // favorite registered button
        favoriteClickLocked = false;
        // The lock is reset whenever a new view is built. Both hearts stay hidden until the
        // favorite state comes from the arguments or a response.
        favoriteButton = rootView.findViewById(R.id.favoriteButton);
        favoriteButtonSelected = rootView.findViewById(R.id.favoriteButtonSelected);

        favoriteButton.setVisibility(View.GONE);
        favoriteButtonSelected.setVisibility(View.GONE);

        favoriteButton.setOnClickListener(this::onFavoriteClick);
        favoriteButtonSelected.setOnClickListener(this::onFavoriteReleaseClick);

        //go home
        Button goHomeButton = rootView.findViewById(R.id.goHomeButton);
        goHomeButton.setOnClickListener(this::onGoHomeClick);
        // 商品詳細なしメッセージ
        TextView tv = rootView.findViewById(R.id.messageText);
        // The no-detail message is HTML from resources. It becomes visible only when the detail
        // response has result code "050".
        tv.setText(Html.fromHtml(getResources().getString(R.string.no_product_detail)));

        // Needed before requestItemDetail below, which reads this client in its location branch.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // 商品詳細情報リクエスト
        requestItemDetail();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both defer calls go through getSEJApplication, which returns non-null only while the
        // fragment is attached.
        getSEJApplication().deferRestoreStartup();
        getSEJApplication().deferScreenRestore();
    }

    @Override
    public void onResume() {
        // Reset the favorite click lock
        favoriteClickLocked = false;
        // Clearing the lock here means a register request still pending from before no longer
        // blocks taps after the screen resumes.
        super.onResume();
        refreshToolbar();
    }


    /**
     * ローカルネットワークエラーを処理します。
     *
     */
    @Override
    public void onNetworkError(int apiId) {
        // apiId is not inspected: any API's network failure ends the loading state and shows the
        // default error dialog.
        endLoading();
        // 通信失敗時処理
        ErrorDialogFragment.showDefaultError(getFragmentManager());
    }

    /**
     * サブクラスAPIレスポンス正常受信時の処理
     * 
     * @param apiId
     * @param statusCode
     * @param responseModel
     */
    @Override
    public void onResponseSuccess(int apiId, int statusCode, ResponseModel responseModel) {

        // Detail response: codes "100" and "500", and on HTTP 200 any code other than "000" and
        // "050", show an error dialog with request code 402, whose dismissal goes back through
        // onResult.
        if (API_ITEM_INFO_DETAIL == apiId) {

            ItemInfoDetailResponse response = (ItemInfoDetailResponse) responseModel;

            if ("100".equals(response.getResultCode()) || "500".equals(response.getResultCode())) {
                //追加処理
                String errorMessage = ProductErrorMessages.getErrorMessage(response.getErrors());
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), errorMessage, false);
                return;
            }

            // 正常と想定しない終了
            String resultCode = response.getResultCode();

            if (HttpURLConnection.HTTP_OK == statusCode && !"000".equals(resultCode)
                    && !"050".equals(resultCode)) {
                //追加処理
                String errorMessage = ProductErrorMessages.getErrorMessage(response.getErrors());
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), errorMessage, false);
                return;
            }
            // Code "050" swaps the scroll view and stock area for the message area prepared in
            // onCreateView and stops, leaving item null.
            if (HttpURLConnection.HTTP_OK == statusCode && "050".equals(resultCode)) {
                View errorView = rootView.findViewById(R.id.messageArea);
                errorView.setVisibility(View.VISIBLE);
                View scrollView = rootView.findViewById(R.id.scrollView);
                scrollView.setVisibility(View.GONE);
                View bottomArea = rootView.findViewById(R.id.bottomAreaStock);
                bottomArea.setVisibility(View.GONE);

                return;
            }

            // From here on, item is set, which the search button and heart taps depend on.
            item = response.getResult();
            if (item == null) {
                return;
            }

            // 商品名称
            TextView productName = rootView.findViewById(R.id.productTextView);
            productName.setText(item.getName());

            // 商品画像
            final ImageView imageView = rootView.findViewById(R.id.productImageView);
            // An empty URL hides the image at once; otherwise the Picasso callback shows or hides
            // it when loading ends.
            if (item.getMainPictureUrl() == null || item.getMainPictureUrl().isEmpty()) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.loadWithTransform(getContext(), imageView, item.getMainPictureUrl(), null, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        imageView.setVisibility(View.GONE);
                        Logger.logError(e);
                    }
                });
            }

            TextView productContents = rootView.findViewById(R.id.productContents);
            // When logged in and no image is shown, move the contents TextView down
            if (getSessionId() != null && !getSessionId().isEmpty()) {
                // The visibility is read at this moment, so it is GONE for an empty image URL; the
                // shift applies only with a session.
                if (imageView.getVisibility() == View.GONE) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) productContents.getLayoutParams();
                    // 30dp is converted to pixels through the display density. For example, at
                    // density 2.0 a 16px top margin becomes 16 + 60 = 76px.
                    params.setMargins(params.leftMargin, (int) (params.topMargin + (30 * getResources().getDisplayMetrics().density)), params.rightMargin, params.bottomMargin);
                    productContents.setLayoutParams(params);
                }
            }
            // 商品詳細
            productContents.setText(item.getDescription());

            // 商品価格
            TextView productPrice = rootView.findViewById(R.id.productPrice);
            // getPrice must return non-null here; an empty string hides the price view.
            if (item.getPrice().isEmpty()) {
                productPrice.setVisibility(View.GONE);
            } else {
                productPrice.setVisibility(View.VISIBLE);
                productPrice.setText(item.getPrice());
            }

            //ReleaseDate
            TextView productRelesaeDate = rootView.findViewById(R.id.productRelesaeDate);
            String productReleaseDate = item.getReleaseDate();
            // The date is read as yyyyMMdd: characters 0-3 are the year, 4-5 the month and 6-7 the
            // day. Calendar months start at 0, so month text "03" becomes 2.
            if(productReleaseDate != null && !productReleaseDate.isEmpty()){

                try{
                    String getWeek = "";
                    final String[] weekly = {
                            "日", "月", "火", "水", "木", "金", "土"
                    };

                    /* 取得した「文字列」を「整数」に変換して、カレンダーを生成 */
                    int year = Integer.parseInt(productReleaseDate.substring(0,4));
                    int month = Integer.parseInt(productReleaseDate.substring(4,6)) - 1;
                    int day = Integer.parseInt(productReleaseDate.substring(6,8));

                    // getInstance keeps the current time of day, and only the date fields are
                    // replaced, which is all DAY_OF_WEEK needs.
                    Calendar cal = Calendar.getInstance();
                    cal.set(year,month,day); //取得した日付をカレンダーに反映

                    /* Calendar の DAY_OF_WEEK プロパティは、曜日を表す数値を取得する (1～7の値が返る。日曜を1とする) */
                    int index = cal.get(Calendar.DAY_OF_WEEK) - 1; //日曜の場合は1が戻ってくるので、インデックスを合わせるために-1
                    getWeek = weekly[index];

                    // The text is the year, month and day with the weekday in parentheses,
                    // followed by the "released in order from" wording. A non-numeric part is
                    // caught below and hides the view.
                    productRelesaeDate.setText(productReleaseDate.substring(0,4) + "年" + productReleaseDate.substring(4,6) + "月" + productReleaseDate.substring(6,8) + "日(" + getWeek + ")以降順次発売");
                    //showed when NewProductFlag is 1
                    if(item.getNewItemFlg() != null && item.getNewItemFlg().equals("1")){
                        // Even with a valid date, this label shows only for new items, whose flag
                        // is "1".
                        productRelesaeDate.setVisibility(View.VISIBLE);
                    }else{
                        productRelesaeDate.setVisibility(View.GONE);
                    }

                }catch (NumberFormatException e) {
                    e.printStackTrace();
                    productRelesaeDate.setVisibility(View.GONE);
                }

            }else{
                productRelesaeDate.setVisibility(View.GONE);

            }

            //productRelesaeDate
            TextView releaseDate = rootView.findViewById(R.id.releaseDate);
            // This second label shows only month and day. It is set whether or not the item is
            // new, and it keeps its layout text when the date is missing.
            if(productReleaseDate != null  && !productReleaseDate.isEmpty()){
                releaseDate.setText("発売日："+ productReleaseDate.substring(4, 6)+"月"
                        + productReleaseDate.substring(6, 8)+"日以降順次");
            }

            // 商品販売地域
            TextView productArea = rootView.findViewById(R.id.productArea);
            // Null and empty sales areas both hide the line.
            if (item.getSalesAreas() != null && !item.getSalesAreas().isEmpty()) {
                productArea.setVisibility(View.VISIBLE);
                productArea.setText("販売地域：" + item.getSalesAreas());
            } else {
                productArea.setVisibility(View.GONE);
            }
            
            AppProperty property;
            // Any exception while reading the app property or starting the first notice load ends
            // the handler here. The allergen, nutrition, bottom-area, stock and favorite steps
            // below therefore all need this block to succeed.
            try {
                property = getSEJApplication().getAppProperty();
                // 商品販売地域注記
                TextView productAreaCaution = rootView.findViewById(R.id.productAreaCaution);
                productAreaCaution.setMovementMethod(LinkMovementMethod.getInstance());
                // HtmlLoadTask fills productAreaCaution from the first detail-notice URL. The
                // LinkMovementMethod set above makes links in that text tappable. Both callbacks
                // are empty, so a failed load leaves the view as it was.
                HtmlLoadTask loader = new HtmlLoadTask(getActivity(), productAreaCaution, new HtmlLoadTask.LoadCallback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
                loader.execute(property.getProductsDetailNotice1().getUrl(getActivity()));

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            
            // 商材の明細リスト
            if(item.getMaterial() != null){
                // 本製品に含まれるアレルギー物質
                TextView productAllergiesTitle = rootView.findViewById(R.id.productAllergiesTitle);
                productAllergiesTitle.setText("本製品に含まれるアレルギー物質");
                TextView productAllergiesContents = rootView.findViewById(R.id.productAllergiesContents);
                StringBuffer allergiesContents = new StringBuffer();
                // Null and empty differ here: a null field omits its heading, while an empty
                // string prints the heading followed by "なし". Example: allergen "" with
                // semi-allergen null gives the 7-item heading, then "なし" on the next line.
                if(item.getMaterial().getContainsAllergen() != null || item.getMaterial().getContainsSemiAllergen() != null){
                    productAllergiesTitle.setVisibility(View.VISIBLE);
                    productAllergiesContents.setVisibility(View.VISIBLE);
                    if(item.getMaterial().getContainsAllergen() != null){
                        allergiesContents.append("● 特定原材料7品目\n　 ");
                        if(!"".equals(item.getMaterial().getContainsAllergen())){
                            allergiesContents.append(item.getMaterial().getContainsAllergen());
                        }else{
                            allergiesContents.append("なし");
                        }
                    }
                    if(item.getMaterial().getContainsSemiAllergen() != null){
                        // The newline is added only when the first block was written, so a
                        // semi-allergen block on its own has no leading blank line.
                        if(item.getMaterial().getContainsAllergen() != null) {
                            allergiesContents.append("\n");
                        }
                        allergiesContents.append("● 特定原材料に準ずる21品目\n　 ");
                        if(!"".equals(item.getMaterial().getContainsSemiAllergen())){
                            allergiesContents.append(item.getMaterial().getContainsSemiAllergen());
                        }else{
                            allergiesContents.append("なし");
                        }
                    }
                    productAllergiesContents.setText(allergiesContents.toString());
                }else{
                    productAllergiesTitle.setVisibility(View.GONE);
                    productAllergiesContents.setVisibility(View.GONE);
                }

                // エネルギー・栄養成分
                Nutritional nutritional = item.getMaterial().getNutritional();
                if(nutritional != null){
                    // The unit only sets the title texts. Without a unit, the two title views keep
                    // whatever their layout gives them.
                    if(nutritional.getUnit() != null && !"".equals(nutritional.getUnit())){
                        TextView productNutritionTitle = rootView.findViewById(R.id.productNutritionTitle);
                        productNutritionTitle.setText("栄養成分");
                        TextView productNutritionTitleOption = rootView.findViewById(R.id.productNutritionTitleOption);
                        productNutritionTitleOption.setText("【" + nutritional.getUnit() + "】");
                    }
                    TextView productNutritionContents = rootView.findViewById(R.id.productNutritionContents);
                    StringBuffer nutritionalContents = new StringBuffer();
                    // Each present value is joined to the previous ones with "、". Example: calorie
                    // "250", protein "8.1", carbo "30", sugar "28" and fiber "2" give
                    // 熱量：250kcal、たんぱく質：8.1g、炭水化物：30g（糖質：28g、食物繊維：2g）.
                    if(nutritional.getCalorie() != null && !"".equals(nutritional.getCalorie())) {
                        nutritionalContents.append("熱量：" + nutritional.getCalorie() + "kcal");
                    }
                    if(nutritional.getProtein() != null && !"".equals(nutritional.getProtein())) {
                        if(nutritionalContents.length() > 0) {
                            nutritionalContents.append("、");
                        }
                        nutritionalContents.append("たんぱく質：" + nutritional.getProtein() + "g");
                    }
                    if(nutritional.getFat() != null && !"".equals(nutritional.getFat())) {
                        if(nutritionalContents.length() > 0) {
                            nutritionalContents.append("、");
                        }
                        nutritionalContents.append("脂質：" + nutritional.getFat() + "g");
                    }
                    if(nutritional.getCarbo() != null && !"".equals(nutritional.getCarbo())) {
                        if(nutritionalContents.length() > 0) {
                            nutritionalContents.append("、");
                        }
                        
                        // Sugar and fiber appear only inside the carbohydrate parentheses, so
                        // without a carbo value neither one is shown.
                        nutritionalContents.append("炭水化物：" + nutritional.getCarbo() + "g（");
                        if(nutritional.getCarbohydrate() != null && !"".equals(nutritional.getCarbohydrate())) {
                            nutritionalContents.append("糖質：" + nutritional.getCarbohydrate() + "g");
                            if(nutritional.getDietaryFiber() != null && !"".equals(nutritional.getDietaryFiber())) {
                                nutritionalContents.append("、");
                                nutritionalContents.append("食物繊維：" + nutritional.getDietaryFiber() + "g");
                            }
                        } else {
                            if(nutritional.getDietaryFiber() != null && !"".equals(nutritional.getDietaryFiber())) {
                                nutritionalContents.append("食物繊維：" + nutritional.getDietaryFiber() + "g");
                            }
                        }
                        nutritionalContents.append("）");
                    }
                    // Salt comes last and uses the same separator rule as the other values.
                    if(nutritional.getSalt() != null && !"".equals(nutritional.getSalt())) {
                        if(nutritionalContents.length() > 0) {
                            nutritionalContents.append("、");
                        }
                        nutritionalContents.append("食塩相当量：" + nutritional.getSalt() + "g");
                    }
                    productNutritionContents.setText(nutritionalContents);
                }else{
                    // With material data but no nutrition object, only the three nutrition views
                    // are hidden; the allergen section keeps its own result.
                    TextView productNutritionTitle = rootView.findViewById(R.id.productNutritionTitle);
                    productNutritionTitle.setVisibility(View.GONE);
                    TextView productNutritionTitleOption = rootView.findViewById(R.id.productNutritionTitleOption);
                    productNutritionTitleOption.setVisibility(View.GONE);
                    TextView productNutritionContents = rootView.findViewById(R.id.productNutritionContents);
                    productNutritionContents.setVisibility(View.GONE);
                }
            }else{
                // With no material at all, the allergen and nutrition views are all hidden
                // together.
                TextView productAllergiesTitle = rootView.findViewById(R.id.productAllergiesTitle);
                productAllergiesTitle.setVisibility(View.GONE);
                TextView productAllergiesContents= rootView.findViewById(R.id.productAllergiesContents);
                productAllergiesContents.setVisibility(View.GONE);
                TextView productNutritionTitle = rootView.findViewById(R.id.productNutritionTitle);
                productNutritionTitle.setVisibility(View.GONE);
                TextView productNutritionTitleOption = rootView.findViewById(R.id.productNutritionTitleOption);
                productNutritionTitleOption.setVisibility(View.GONE);
                TextView productNutritionContents = rootView.findViewById(R.id.productNutritionContents);
                productNutritionContents.setVisibility(View.GONE);
            }

            // property is always assigned here, because the catch above returns. The second notice
            // URL fills the general caution text, with the same empty callbacks.
            TextView productCaution = rootView.findViewById(R.id.productCaution);
            productCaution.setMovementMethod(LinkMovementMethod.getInstance());
            HtmlLoadTask loader = new HtmlLoadTask(getActivity(), productCaution, new HtmlLoadTask.LoadCallback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {

                }
            });
            loader.execute(property.getProductsDetailNotice2().getUrl(getActivity()));
            
            // All three bottom areas and the extra bottom margin are hidden first, so at most one
            // area shows. The margin is shown only together with the stock area.
            View mergin_bottom =  rootView.findViewById(R.id.bottom_margin_2);
            mergin_bottom.setVisibility(View.GONE);

            RelativeLayout bottom_search = rootView.findViewById(R.id.bottomAreaSearch);
            RelativeLayout bottom_release = rootView.findViewById(R.id.bottomAreaRelaseDate);
            ConstraintLayout bottom_stock = rootView.findViewById(R.id.bottomAreaStock);

            bottom_search.setVisibility(View.GONE);
            bottom_release.setVisibility(View.GONE);
            bottom_stock.setVisibility(View.GONE);

            // From a store detail, stockNoDispFlg "0" keeps every area hidden; otherwise button
            // flag "1" shows the stock area and "0" the release-date area. Elsewhere, "1" shows
            // the search area and "0" the release-date area. Any other flag value shows no area.
            if ("StoreDetail".equals(from)) {
                if (!"0".equals(stockNoDispFlg)) {
                    if(item.getBtnDispFlg() != null && item.getBtnDispFlg().equals("1")) {
                        bottom_stock.setVisibility(View.VISIBLE);
                        mergin_bottom.setVisibility(View.VISIBLE);
                    }else if(item.getBtnDispFlg() != null && item.getBtnDispFlg().equals("0")) {
                        bottom_release.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                if(item.getBtnDispFlg() != null && item.getBtnDispFlg().equals("1")) {
                    bottom_search.setVisibility(View.VISIBLE);
                }else if(item.getBtnDispFlg() != null && item.getBtnDispFlg().equals("0")){
                    bottom_release.setVisibility(View.VISIBLE);
                }

            }

            // Shop stock is requested only from a store detail with stockNoDispFlg "1". In that
            // case the favorite state is set up in the stock response's handler instead of in the
            // else branch.
            if ("StoreDetail".equals(from) && "1".equals(stockNoDispFlg)) {

                List<String> jans = new ArrayList<>();
                jans.add(itemId);

                //get location Lat/Long
                String latitude;
                String longitude;
                // The device fix wins; without one, the store position of the residence prefecture
                // is used. BigDecimal.toPlainString keeps the fallback coordinates out of the
                // exponent notation that Double.toString can produce.
                if (location != null) {
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                } else {
                    LatLng storeLatLng = getNearestStoreLatLng();
                    latitude = BigDecimal.valueOf(storeLatLng.latitude).toPlainString();
                    longitude = BigDecimal.valueOf(storeLatLng.longitude).toPlainString();
                }
                // The JAN list holds only this item, so the stock response handler reads just its
                // first entry.
                StockFromShopFetcher.create(getActivity(), API_STOCK_FROM_SHOP, shopId, apiGenreCode, jans, latitude, longitude, this);
            } else {

                // With a session, a favoriteFlg taken from the arguments decides the heart at
                // once. Only when favoriteFlg is null is the server asked, and that answer arrives
                // under API_GET_FAVORITE_PRODUCT_REGISTED. Without a session, the hearts are left
                // as they are.
                String sessionId = getSessionId();
                if (sessionId != null && sessionId.length() > 0) {
                    List<FavoriteProductId> items = new ArrayList<>();
                    items.add(new FavoriteProductId(itemId));

                    if(favoriteFlg != null) {
                        if (favoriteFlg.equals("0")) {
                            favoriteButtonSelected.setVisibility(View.VISIBLE);
                            favoriteButton.setVisibility(View.GONE);

                        } else {
                            favoriteButton.setVisibility(View.VISIBLE);
                            favoriteButtonSelected.setVisibility(View.GONE);
                        }
                    }else {
                        FavoriteProductRegistedTask.create(getActivity(), API_GET_FAVORITE_PRODUCT_REGISTED, sessionId, items, this);
                    }
                }
            }

        } else if (API_STOCK_FROM_SHOP == apiId) {
            // Stock response: the same result-code checks as the detail response, ending in a 402
            // dialog that goes back.
            StockFromShopResponse response = (StockFromShopResponse) responseModel;

            if ("100".equals(response.getResultCode()) || "500".equals(response.getResultCode())) {
                //追加処理
                String errorMessage = ProductErrorMessages.getErrorMessage(response.getErrors());
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), errorMessage, false);
                return;
            }

            // 正常と想定しない終了
            String resultCode = response.getResultCode();

            if (HttpURLConnection.HTTP_OK == statusCode && !"000".equals(resultCode)
                    && !"050".equals(resultCode)) {
                //追加処理
                String errorMessage = ProductErrorMessages.getErrorMessage(response.getErrors());
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), errorMessage, false);
                return;
            }
            // The favorite state is settled before the stock list checks, so the hearts appear
            // even when the response holds no stock.
            String sessionId = getSessionId();
            if (sessionId != null && sessionId.length() > 0) {
                List<FavoriteProductId> items = new ArrayList<>();
                items.add(new FavoriteProductId(itemId));

                if(favoriteFlg != null) {
                    if (favoriteFlg.equals("0")) {
                        favoriteButtonSelected.setVisibility(View.VISIBLE);
                        favoriteButton.setVisibility(View.GONE);

                    } else {
                        favoriteButton.setVisibility(View.VISIBLE);
                        favoriteButtonSelected.setVisibility(View.GONE);
                    }
                }else {
                    FavoriteProductRegistedTask.create(getActivity(), API_GET_FAVORITE_PRODUCT_REGISTED, sessionId, items, this);
                }
            }

            if (response.getResult() == null) {
                return;
            }

            if (response.getResult().getStocks() == null) {
                return;
            }

            // Only the first stock entry is shown.
            List<Stock> stocks = response.getResult().getStocks();
            if (stocks == null || stocks.size() <= 0) {
                return;
            }

            Stock stock = stocks.get(0);

            Context context = null;
            // getActivity returns null once the fragment is detached. The exception that follows
            // is caught and ends the handler.
            try {
                context = getActivity().getApplicationContext();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (context == null) {
                return;
            }


            TextView distance = rootView.findViewById(R.id.stock_distance);
            // Distance shows only with a location permission, a device fix and a server distance.
            // The distance must parse as an integer and is shown with grouping, so "1234" becomes
            // 現在地から1,234m. In every other case the label is blanked.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                if (location != null) {
                    if (stock.getDistance() != null) {
                        distance.setText("現在地から" + String.format("%,d", Integer.valueOf(stock.getDistance())) + "m");
                    } else {
                        distance.setText("");
                    }
                } else {
                    distance.setText("");
                }
            } else {
                distance.setText("");
            }

            TextView update = rootView.findViewById(R.id.stock_update);
            if (stock.getStockUpdDate() != null && !"".equals(stock.getStockUpdDate())) {
                // The server timestamp is parsed as yyyy-MM-dd HH:mm:ss, and only hours and
                // minutes are shown; a time part of 09:30:15 displays （09:30最終更新）. An unparsable
                // value leaves stockUpdDate null and blanks the label.
                SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat displaySdf = new SimpleDateFormat("HH:mm");
                Date stockUpdDate = null;
                try {
                    stockUpdDate = apiSdf.parse(stock.getStockUpdDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (stockUpdDate != null) {
                    String tubai = "（" + displaySdf.format(stockUpdDate) + "最終更新）";
                    update.setText(tubai);
                } else {
                    update.setText("");
                }
            } else {
                update.setText("");
            }

            TextView name = rootView.findViewById(R.id.stock_name);
            // The shop name gets the store suffix; a null name would be printed as "null".
            name.setText(stock.getShopName() + "店");

            // This value may be null. The limit comparisons below then fall back to the plain
            // in-stock wording.
            AppProperty appProperty = getAppProperty();

            TextView stockTv = rootView.findViewById(R.id.stock_stock);
            String stockText;
            // Both counts null gives "not available". A store count above zero gives "in stock",
            // or "limited stock" when the normal limit is at least the count: with limit 3, count
            // 2 is limited and count 5 is not. Anything else, including zero, gives "no stock" in
            // the no-stock color.
            if (stock.getStockCnt() == null && stock.getEcalStockCnt() == null){
                stockTv.setTextColor(ContextCompat.getColor(getContext(), R.color.shop_no_stock));
                stockText = getString(R.string.product_stock_not_available);
            }else if (stock.getStockCnt() != null
                    && stock.getStockCnt() > 0) {
                stockTv.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColor));

                if (appProperty!= null &&
                        appProperty.getProductsWazukaLimit().getNormalLimit()
                                >= stock.getStockCnt()) {
                    stockText = getString(R.string.product_stock_limited_stock);
                } else {
                    stockText = getString(R.string.product_stock_in_stock);
                }
            }else {
                stockTv.setTextColor(ContextCompat.getColor(getContext(), R.color.shop_no_stock));
                stockText = getString(R.string.product_stock_no_stock);
            }
            stockTv.setText(stockText);

            TextView separator = rootView.findViewById(R.id.stock_separator);
            TextView ecalStock = rootView.findViewById(R.id.stock_ecal_stock);

            // The ethical stock text and its separator appear only for a count above zero. The
            // ethical limit works like the normal one, so limit 2 with count 2 shows the limited
            // wording.
            if(stock.getEcalStockCnt() == null || !(stock.getEcalStockCnt() > 0) ){
                separator.setVisibility(View.GONE);
                ecalStock.setText("");
            } else {
                separator.setVisibility(View.VISIBLE);
                String ethicalStockText = getString(R.string.ethical_stock_in_stock);
                // For Ethical, show "limited stock" or the default string
                if(appProperty != null
                        && appProperty.getProductsWazukaLimit().getEthicalLimit() >= stock.getEcalStockCnt()){
                    ethicalStockText = getString(R.string.ethical_stock_limited_stock);
                }

                ecalStock.setText(ethicalStockText);
            }
            
            View ethicalArea = rootView.findViewById(R.id.ethical_area);
            ImageView iconEthical = rootView.findViewById(R.id.icon_ethical);
            TextView ethicalText = rootView.findViewById(R.id.ethical_text);
            // The ethical info area uses the same positive-count test. Its click sends an
            // analytics hit and opens the "ethical_about" link through handleDeepLink, passing
            // this screen's name for both screen arguments.
            if(stock.getEcalStockCnt() != null && stock.getEcalStockCnt() > 0) {
                //アンダーラインを引いておく
                ethicalText.setPaintFlags(ethicalText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                final String url = getSEJApplication().getAppProperty().
                        getLinkURL(getActivity(), "ethical_about");
                rootView.findViewById(R.id.ethical_area).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_store_products_detail),
                                getString(R.string.event_action_open_ethical), null);
                        handleDeepLink(url, getScreenName(), getScreenName(), false);
                    }
                });

                ethicalArea.setVisibility(View.VISIBLE);
                iconEthical.setVisibility(View.VISIBLE);
                ethicalText.setVisibility(View.VISIBLE);
            }else{
                ethicalArea.setVisibility(View.GONE);
                iconEthical.setVisibility(View.GONE);
                ethicalText.setVisibility(View.GONE);
            }
            
        } else if (API_GET_FAVORITE_PRODUCT_REGISTED == apiId) {
            // The hearts are first set from favoriteFlg; when it is still null, the plain heart
            // shows and favoriteFlg becomes "1". The server list below then corrects this if it
            // contains the item. Without a session, both hearts are hidden.
            String sessionId = getSessionId();
            if (sessionId != null && sessionId.length() > 0) {
                if(favoriteFlg != null) {
                    if (favoriteFlg.equals("0")) {
                        favoriteButtonSelected.setVisibility(View.VISIBLE);
                        favoriteButton.setVisibility(View.GONE);

                    } else {
                        favoriteButton.setVisibility(View.VISIBLE);
                        favoriteButtonSelected.setVisibility(View.GONE);
                    }
                }else{
                    favoriteFlg = "1";
                    favoriteButton.setVisibility(View.VISIBLE);
                    favoriteButtonSelected.setVisibility(View.GONE);
                }
            }else{
                favoriteButton.setVisibility(View.GONE);
                favoriteButtonSelected.setVisibility(View.GONE);
            }

            GetFavoriteProductRegistedResponse response = (GetFavoriteProductRegistedResponse) responseModel;
            String resultCode = response.getCommonInfo().getResultCode();
            CommonInfo common = response.getCommonInfo();
            /** 正常と想定する終了時の処理 */
            if (HttpURLConnection.HTTP_OK == statusCode) {
                // Result codes are checked only on HTTP 200. "000" and "050" continue; each known
                // message and result code pair below shows its dialog, hides both hearts and
                // stops.
                if ("000".equals(resultCode) || "050".equals(resultCode)) {
                    // 正常終了として続行
                } else {
                    // 052
                    if ("ME_SZZ_AI00161".equals(common.getMessageCode()) && "052".equals(common.getResultCode())) {
                        // Dialogs with request code 297 make onResult log out when hosted in
                        // ModalAnimationActivity. Code 0 dialogs only inform the user, and the
                        // catch-all at the end uses 402 to go back.
                        String message = getString(R.string.appcenter_error_require_relogin_passreset);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                        favoriteButton.setVisibility(View.GONE);
                        favoriteButtonSelected.setVisibility(View.GONE);
                        return;
                    }

                    // ME_SZZ_AE00013
                    if ("ME_SZZ_AE00013".equals(common.getMessageCode()) && "500".equals(common.getResultCode())) {
                        String message = getString(R.string.appcenter_error_require_login);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                        favoriteButton.setVisibility(View.GONE);
                        favoriteButtonSelected.setVisibility(View.GONE);
                        return;
                    }

                    // サーバーインターナルエラー500番台: ME_SZZ_AE00009
                    if ("ME_SZZ_AE00009".equals(common.getMessageCode()) && "500".equals(common.getResultCode())) {
                        String message = getString(R.string.appcenter_error_request_param);
                        ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), message, false);
                        favoriteButton.setVisibility(View.GONE);
                        favoriteButtonSelected.setVisibility(View.GONE);
                        return;
                    }

                    // ME_SZZ_AE00010
                    if ("ME_SZZ_AE00010".equals(common.getMessageCode()) && "500".equals(common.getResultCode())) {
                        String message = getString(R.string.appcenter_error_request_param_other);
                        ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), message, false);
                        favoriteButton.setVisibility(View.GONE);
                        favoriteButtonSelected.setVisibility(View.GONE);
                        return;
                    }

                    // 900のサービス告知はエラーダイアログのみで終了
                    if ("ME_SZZ_AW00004".equals(common.getMessageCode()) && "900".equals(common.getResultCode())) {
                        String message = getString(R.string.appcenter_error_service_warning);
                        ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), message, false);
                        favoriteButton.setVisibility(View.GONE);
                        favoriteButtonSelected.setVisibility(View.GONE);
                        return;
                    }

                    // サーバーインターナルエラー901なのでエラーダイアログのみで終了
                    if ("ME_SZZ_AE00002".equals(common.getMessageCode()) && "901".equals(common.getResultCode())) {
                        String message = getString(R.string.appcenter_error_common);
                        ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), message, false);
                        favoriteButton.setVisibility(View.GONE);
                        favoriteButtonSelected.setVisibility(View.GONE);
                        return;
                    }

                    // サーバーインターナルエラー500でエラーダイアログのみで終了
                    if ("ME_SZZ_AE00003".equals(common.getMessageCode()) && "500".equals(common.getResultCode())) {
                        String message = getString(R.string.appcenter_error_common_other);
                        ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), message, false);
                        favoriteButton.setVisibility(View.GONE);
                        favoriteButtonSelected.setVisibility(View.GONE);
                        return;
                    }

                    // 上記以外のエラー
                    // エラーダイアログを表示
                    String message = common.getDialogErrorMessage();
                    // Any unlisted code shows the server's dialog message and goes back when
                    // dismissed.
                    ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                    favoriteButton.setVisibility(View.GONE);
                    favoriteButtonSelected.setVisibility(View.GONE);
                    return;
                }

                // Code "050" with the limit message shows the favorite limit dialog and skips the
                // list.
                if ("050".equals(resultCode)) {
                    if ("ME_SFM_AE00004".equals(common.getMessageCode())) {
                    
                        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                            getString(R.string.event_action_limit_dialog), null);
                        FavoriteLimitDialog mdf = new FavoriteLimitDialog();
                        mdf.show(getFragmentManager(), null);
                        return;
                    }
                    if ("ME_SFM_AE00005".equals(common.getMessageCode())) {
                    }
                }
            }
            // Without service info or a list, the state set at the top of this branch remains.
            if (response.getServiceInfo() == null) {
                return;
            }
            // The service info is cast to FavoriteProductList, so this API must return that type.
            FavoriteProductList result = (FavoriteProductList) response.getServiceInfo();
            ArrayList<FavoriteProductInfo> favoriteProductList = result.getFavoriteProductList();
            if (favoriteProductList == null) {
                return;
            }
            for (FavoriteProductInfo favorite: favoriteProductList) {
                // Only the entry matching itemId is used. Its registered value "0" shows the
                // selected heart and "1" the plain one, matching favoriteFlg's meaning. Other
                // values change nothing.
                if (itemId.equals(favorite.getProductId())) {

                    if (favorite.getFavoriteProductRegisted().equals("0")) {
                        favoriteButtonSelected.setVisibility(View.VISIBLE);
                        favoriteButton.setVisibility(View.GONE);
                        favoriteFlg = "0";

                    } else  if (favorite.getFavoriteProductRegisted().equals("1")){
                        favoriteButtonSelected.setVisibility(View.GONE);
                        favoriteButton.setVisibility(View.VISIBLE);
                        favoriteFlg = "1";
                    }

                    return;
                }
            }
            
        } else if (API_REGIST_FAVORITE_PRODUCT == apiId) {
            // The lock is released first, so every outcome below, error dialogs included, allows
            // the next tap.
            favoriteClickLocked = false;
            CommonInfo common = responseModel.getCommonInfo();
            String resultCode = common.getResultCode();
            String favoriteStatus = "";

            /** 正常と想定する終了時の処理 */
            if (HttpURLConnection.HTTP_OK == statusCode) {
                // Codes "000" and "050" pass on to the checks that follow; every other code on
                // HTTP 200 shows a dialog and stops.
                if ("000".equals(resultCode) || "050".equals(resultCode)) {
                    // 正常終了として続行
                } else {
                    // 052
                    if ("ME_SZZ_AI00161".equals(common.getMessageCode()) && "052".equals(common.getResultCode())) {
                        String message = getString(R.string.appcenter_error_require_relogin_passreset);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                        return;
                    }

                    // ME_SZZ_AE00013
                    if ("ME_SZZ_AE00013".equals(common.getMessageCode()) && "500".equals(common.getResultCode())) {
                        String message = getString(R.string.appcenter_error_require_login);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                        return;
                    }

                    // 上記以外のエラー
                    String message = common.getDialogErrorMessage();
                    ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                    return;
                }

                if ("050".equals(resultCode)) {
                    if ("ME_SFM_AE00004".equals(common.getMessageCode())) {
                        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                            getString(R.string.event_action_limit_dialog), null);
                        FavoriteLimitDialog mdf = new FavoriteLimitDialog();
                        mdf.show(getFragmentManager(), null);
                        return;
                    }
                    // This message code ends silently with the hearts unchanged, while other "050"
                    // codes show the common error. On any status other than HTTP 200, all
                    // result-code checks are skipped and the toggle below runs.
                    if ("ME_SFM_AE00005".equals(common.getMessageCode())) {
                        return;
                    }

                    ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(),
                            getString(R.string.appcenter_error_common));
                    return;
                }

            }

            // Success flips the state: "0" becomes "1" with the plain heart and the release text,
            // and "1" becomes "0" with the selected heart and the register text. Any other value
            // leaves favoriteStatus empty.
            if (favoriteFlg.equals("0")) {
                favoriteButton.setVisibility(View.VISIBLE);
                favoriteButtonSelected.setVisibility(View.GONE);
                favoriteFlg = "1";
                favoriteStatus = getString(R.string.text_favorite_kaijo);
            } else if (favoriteFlg.equals("1")) {
                favoriteButton.setVisibility(View.GONE);
                favoriteButtonSelected.setVisibility(View.VISIBLE);
                favoriteFlg = "0";
                favoriteStatus = getString(R.string.text_favorite_regist);
            }

            // 2000 is the display time in milliseconds given to Snackbar.make.
            Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.container),
                    favoriteStatus, 2000);

            View sbView = snackbar.getView();

            // バーの背景色の設定
            sbView.setBackgroundResource(R.drawable.bg_favorite_regist);

            // テキストメッセージの設定
            TextView snackbarTextView = sbView.findViewById(R.id.snackbar_text);
            snackbarTextView.setTextColor(Color.BLACK);

            // バーの表示位置を中央に変更(WRAP_CONTENTに変更)
            FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)sbView.getLayoutParams();
            // The cast above holds only when the parent that Snackbar attaches to is a
            // FrameLayout. WRAP_CONTENT with CENTER gravity shrinks the bar and centres it.
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            sbView.setLayoutParams(params);
            snackbar.show();

            // The product, with its new favorite state (true when favoriteFlg is now "0"), is
            // handed to the application through putProductItem. Building it reads item, so item
            // must be loaded.
            ProductItem productItem= new ProductItem(itemId,item.getName(),item.getPrice(),item.getMainPictureUrl(),
                    item.getGenre(),item.getBtnDispFlg(),
                    (item.getNewItemFlg() != null && item.getNewItemFlg().equals("1")),
                    item.getReleaseDate(),
                    favoriteFlg.equals("0"));
            getSEJApplication().putProductItem(productItem);

        } else if (399 == apiId) {
            // For apiId 399, the server-side logout runs. Local logout and the not-logged-in modal
            // follow whether it completes or fails.
            LogoutRequest.create().logout(new OmniResultCallback<MbaasMember>() {
                @Override
                public void onComplete(MbaasMember mbaasMember, MbaasException e) {
                    getSEJApplication().logout(getActivity(),false);
                    openNotLoggedInModal();
                }
                @Override
                public void onError(MbaasMember mbaasMember, MbaasException e) {
                    //ログアウト処理
                    getSEJApplication().logout(getActivity(),false);
                    openNotLoggedInModal();
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the stock modal's result is handled. A non-empty "goto" extra is passed up through
        // finishWithResult in ModalAnimationActivity, or triggers onNewStoreClick in MainActivity.
        // A null data intent throws inside the try and is caught, and super always runs.
        if (requestCode == CODE_INPUT_MODAL) {
            try {
                String categoryCode = data.getStringExtra("goto");
                if (categoryCode != null && !categoryCode.isEmpty()) {
                    Activity activity = getActivity();
                    if (activity instanceof ModalAnimationActivity) {
                        ((ModalAnimationActivity) activity).finishWithResult(categoryCode);
                    } else if (activity instanceof MainActivity){
                        ((MainActivity) activity).onNewStoreClick();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * サブクラスAPIレスポンス異常受信時の処理
     * 
     * @param apiId
     * @param statusCode
     * @param error
     */
    @Override
    public void onResponseError(int apiId, int statusCode, CommonInfo error, MbaasException e) {
        // Detail and stock errors are only logged here, and then the base class handles them.
        if (API_ITEM_INFO_DETAIL == apiId) {
            Logger.logInfo("ERROR: API_ITEM_INFO_DETAIL");

        } else if (API_STOCK_FROM_SHOP == apiId) {
            Logger.logInfo("ERROR: API_STOCK_FROM_SHOP");

        } else if (API_GET_FAVORITE_PRODUCT_REGISTED == apiId) {
            Logger.logInfo("ERROR: API_GET_FAVORITE_PRODUCT_REGISTED");
            // Favorite-state errors hide both hearts and show a dialog. A 052 error (shown with a
            // title) or an isMemberNegaError error uses 298, so onResult logs out from the modal;
            // any other error uses 402 to go back. This branch returns before the base handler.
            favoriteButton.setVisibility(View.GONE);
            favoriteButtonSelected.setVisibility(View.GONE);
            Activity activity = getActivity();
            String message = ApiError.getDisplayMessage(activity, statusCode, error);
            if (ApiError.isError052(error) || ApiError.isMemberNegaError(error)) {
                // 画面のモーダル終了
                if (ApiError.isError052(error)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this,
                        getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            } else {
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                return;
            }

        } else if (API_REGIST_FAVORITE_PRODUCT == apiId) {
            Logger.logInfo("ERROR: API_REGIST_FAVORITE_PRODUCT");
            // Releasing the lock here matches the success path, so a failed register request does
            // not block the next tap.
            favoriteClickLocked = false;
        }

        // Every branch except the favorite-state one reaches the base class handler.
        super.onResponseError(apiId, statusCode, error, e);
    }


}
