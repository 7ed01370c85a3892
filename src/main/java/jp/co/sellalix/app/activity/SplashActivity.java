/*
 * Runs app startup behind a splash layout as a state machine held in state: it ensures the Omni
 * SDK is initialized, loads app properties and the content layout, checks maintenance and update
 * flags, then either opens the login mode modal for first runs or, for auto-login users, refers
 * member info and republishes the token before restarting the main activity; others go through the
 * logout API. Callbacks advance state, and onResult reruns the step that state names once a dialog
 * closes. Dialogs and screen changes go through pendingTask on handler, which waits while paused
 * and is reposted by onResume.
 */
package jp.co.sellalix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.PropertyListener;
import app.api.listener.LayoutLoadListener;
import app.api.layout.LayoutDefLoader;
import app.api.layout.PropertyLoader;
import app.api.login.RegistLogout;
import app.omni.OmniResultCallback;
import app.member.token.LogoutRequest;
import app.member.token.OmniTokenRepublishTask;
import app.member.token.ReferMemberInfoRequest;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;
import app.dialog.KeyResultCallback;
import app.security.gizmo.GizmoChecker;

import java.net.HttpURLConnection;
import java.util.Calendar;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.ModalLauncher;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils.DeepLinkAction;
import jp.co.sellalix.app.exception.CenterLogoutException;
import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.fragment.agreement.LoginModeSelectFragment;
import jp.co.sellalix.app.fragment.myseven.MemberBarcodeFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.LayoutFile;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.auth.io.RepublishOmniTokenOVO;
import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

public class SplashActivity extends AppCompatActivity implements KeyResultCallback {
    /**
     * True only between a resume that passed the tamper check and the next pause; every delayed
     * Runnable checks it before touching the UI and parks itself as waiting when it is false.
     */
    private boolean resumed = false;
    private Handler handler; //pendingTaskの実行用
    private Runnable pendingTask = null; //遅延実行用Runnable
    private StartupState state = StartupState.CheckOmniSDKInitialized; //現在の処理状態
    private boolean pendingTaskWaiting = false; //遅延実行待ち状態か
    /**
     * Read by remainingSplashTime so that transitions wait until about 3000 ms after onCreate.
     */
    private long startTime; //最初に初期化された時間
    /**
     * Restored from the saved instance state in onCreate; filled from the auth exception before
     * the agreement screen and replaced with the agreed versions when that screen returns
     * RESULT_OK.
     */
    protected ReAgreeVersion agreeVersion; // 再同意が必要の場合に、再同意時に必要なバージョン情報

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Cleared at every start; the only place in this activity that sets it true again is a
        // completed token republish.
        AppPreferences.setLoggingIn(getApplicationContext(), false);

        // Created on the UI thread in onCreate, so every posted pendingTask runs there.
        handler = new Handler();
        startTime = Calendar.getInstance().getTimeInMillis();
        agreeVersion = ReAgreeVersion.getSavedInfo(savedInstanceState);

        // This check runs before any startup work; onResume then consults the application's own
        // rootDetector and stops early while it reports tampering.
        rootDetector = new GizmoChecker(this);
        rootDetector.checkAndFinish(true);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        // Read before super.onResume runs, so it reflects the foreground flag as it stood before
        // this resume.
        boolean fromBackground = getSejApplication().isNotInForeground();
        super.onResume();
        // Returning here leaves resumed false, so parked tasks stay waiting and no startup step
        // runs.
        if (getSejApplication().rootDetector.isTampered()) {
            return;
        }

        resumed = true;
        if (fromBackground && !AppPreferences.isFirstExe(this)) {
            getSejApplication().syncPopinfoPush();
        }
        // A task that ran while paused only marked itself waiting; it is reposted with a 100 ms
        // delay now that the activity is visible again.
        if ((handler != null) && (pendingTask != null) && (pendingTaskWaiting)) {
            // 既にRunnable設定済の場合は、それを実行
            pendingTaskWaiting = false;
            handler.postDelayed(pendingTask, 100);
        }

        SEJApplication app = getSejApplication();

        // If the SDK is not ready, initialization starts and state becomes OmniSDKInitializing, so
        // the Start block below is skipped; otherwise state moves to Start and the block below
        // runs in this same call.
        if(state==StartupState.CheckOmniSDKInitialized)
        {
            if(!app.isOmniInitialized()){
                initOmniSdk();
            }
            else{
                state = StartupState.Start;
                // 以降は下の”状態がStart”の条件で状態を進める
                sendPushGaEvent();
            }
        }

        // Start is reached on the first resume with the SDK ready, after an initialization that
        // finished while paused, or after the user accepts a recommended update. Request code 300
        // is handed back to the property callback and later lets handleNextStep proceed.
        if (state == StartupState.Start) {
            state = StartupState.GetProperty;
            PropertyLoader.create(getApplicationContext(), 300, createPropertyCallback());
            loadContentLayout(app);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        agreeVersion.saveInfo(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Only a finishing activity drops its tasks; a plain stop keeps pendingTask so it can be
        // reposted on the next resume. Passing null removes every callback and message on this
        // handler.
        if (isFinishing()) {
            // finishの場合は保持しているpendingTaskを破棄する
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                pendingTask = null;
            }
        }
        super.onStop();
    }

    /**
     * 動的制御でメンテナンスorアップデートが指示されていた場合
     */
    public boolean checkMaintenanceOrUpdate() {
        // Checks run in priority order: maintenance, forced update, then recommended update. A
        // true result means a dialog was scheduled and the caller must not continue to
        // checkStartupRoute.
        AppProperty property = getSejApplication().getAppProperty();

        // メンテナンスチェック
        if (property.getMaintenanceFlg()) {
            showErrorDialog(ErrorDialogType.Maintenance,
                    property.getMaintenanceTitle(),
                    property.getMaintenanceMessage());
            return true;
        }

        // アップデートチェック
        if (property.getForceUpdateFlg()) {
            showErrorDialog(ErrorDialogType.ForceUpdate,
                    property.getForceUpdateTitle(),
                    property.getForceUpdateMessage());
            return true;
        }
        if (property.getRecommendUpdateFlg()) {
            // The recommended update dialog appears once per application instance; after that the
            // flag makes this check pass.
            if (getSejApplication().isRecommendUpdateShown()) {
                // すでにチェック済の場合
                return false;
            }
            // Setting CheckNext before the dialog makes onResult handle its request code 4 as the
            // choice between updating and continuing.
            state = StartupState.CheckNext;
            showErrorDialog(ErrorDialogType.RecommendUpdate,
                    property.getRecommendUpdateTitle(),
                    property.getRecommendUpdateMessage());
            getSejApplication().setRecommendUpdateShown(true);
            return true;
        }

        return false;
    }

    // 待機後にログアウト処理を実行
    private void scheduleLoginCheck() {

        // PostLogout makes a dismissed error dialog rerun this method through onResult.
        state = StartupState.PostLogout;

        pendingTask = new Runnable() {
            @Override
            public void run() {
                if (!resumed) {
                    pendingTaskWaiting = true;
                    return;
                }
                getSejApplication().logout(SplashActivity.this, true);
                pendingTask = null;
            }
        };
        // The application logout waits out the rest of the splash time, at least 300 ms.
        handler.postDelayed(pendingTask, remainingSplashTime());
    }

    //モーダル起動
    private void scheduleModalLaunch() {
        // state is left unchanged here. The Runnable opens ModalActivity with
        // LoginModeSelectFragment and finishes the splash so it does not stay under the modal.
        pendingTask = new Runnable() {
            @Override
            public void run() {
                if (!resumed) {
                    pendingTaskWaiting = true;
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ModalActivity.class);
                intent.putExtra("fragmentClass", LoginModeSelectFragment.class);
                startActivity(intent);
                pendingTask = null;
                finish();
            }
        };
        handler.postDelayed(pendingTask, remainingSplashTime());
    }

    //再発行処理
    private void republishToken() {

        // RepublishToken lets onResult retry this call after an error dialog. The result goes to
        // createTokenCallback like the agreement-based republish in onActivityResult.
        state = StartupState.RepublishToken;
        OmniTokenRepublishTask task = OmniTokenRepublishTask.create(getSejApplication().getLoginToken());
        task.republishDefault(createTokenCallback());
    }

    // ログアウトAPI呼び出し
    private void callLogout() {
        // Every outcome ends in scheduleLoginCheck. A failure or a CenterLogoutException goes
        // there directly; success first runs the member logout, whose callback goes there as well.
        state = StartupState.LogoutAPI;
        try {
            RegistLogout.create(this, 301, getSejApplication().getLoginToken(), new ApiResponseListener() {
                @Override
                public void onResponseSuccess(int requestCode, int resultCode, ResponseModel result) {
                    LogoutRequest request = LogoutRequest.create();
                    request.logout(createMemberCallback());
                }

                @Override
                public void onResponseError(int requestCode, int resultCode, CommonInfo error, MbaasException exception) {
                    scheduleLoginCheck();
                }

                @Override
                public void onNetworkError(int requestCode) {
                    scheduleLoginCheck();
                }

                @Override
                public void onMaintenance(int requestCode) {
                    scheduleLoginCheck();
                }
            });
        } catch (CenterLogoutException e) {
            scheduleLoginCheck();
        }
    }

    // ログアウトの結果に関わらずログアウト後処理へ
    private OmniResultCallback<MbaasMember> createMemberCallback() {
        return new OmniResultCallback<MbaasMember>() {
            @Override
            public void onComplete(MbaasMember result, MbaasException exception) {
                scheduleLoginCheck();
            }

            @Override
            public void onError(MbaasMember result, MbaasException exception) {
                scheduleLoginCheck();
            }
        };
    }

    // Omni SDK の初期化
    private void initOmniSdk() {
        // While in this state, onResult has no case for it, so dialog results are ignored.
        state = StartupState.OmniSDKInitializing;
        // omni sdkの初期化を行う
        getSejApplication().initOmniSdkAsync(new SEJApplication.OmniInitListener() {
            @Override
            public void onOmniInit(boolean success) {
                // The success flag is not checked; both outcomes continue to property loading. If
                // the activity is paused, state becomes Start and the next onResume issues the
                // request. Otherwise the request is sent immediately.
                sendPushGaEvent();
                if (!resumed) {
                    state = StartupState.Start;
                } else {
                    state = StartupState.GetProperty;
                    PropertyLoader.create(getApplicationContext(), 300, createPropertyCallback());
                }
            }
        });
    }

    // 次画面オープン
    private void handleNextStep(int actionCode) {
        // 4 comes from the recommended update path and 300 from every property request here; any
        // other code does nothing. Auto-login users go on to member info, while others lose any
        // pending deep link and go through logout.
        if (actionCode == 4 || actionCode == 300) {
            if (getSejApplication().isAutoLogin()) {
                fetchMemberInfo();
            } else {
                getSejApplication().clearPendingDeepLinkAction();
                callLogout();
            }
        }
    }

    private SEJApplication getSejApplication() {
        return (SEJApplication) getApplication();
    }

    // ダイアログ操作の結果を現在の状態に応じて処理
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Dialogs report back with request codes 2 (maintenance), 3 (forced update), 4
        // (recommended update) and 200 (common and offline errors). The branch taken depends on
        // state, so a dismissed common error reruns the step that failed.
        switch (state) {
            case GetProperty:
                // For a forced update, OK finishes the splash and cancel continues to the barcode
                // screen or a property reload. A cancelled maintenance dialog does the same; any
                // other result reissues the property request.
                if (requestCode == 3) {
                    if (resultCode == Activity.RESULT_OK) {
                        finish();
                    } else if(resultCode == Activity.RESULT_CANCELED) {
                        routeDeepLinkOrLoad();
                    }
                }
                else if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED) {
                    routeDeepLinkOrLoad();
                } else {
                    PropertyLoader.create(getApplicationContext(), 300, createPropertyCallback());
                }
                break;
            case CheckNext:
                if (requestCode == 4) {
                    if (resultCode == Activity.RESULT_OK) {
                        // アップデートする
                        // 初期状態にする
                        state = StartupState.Start;
                    } else {

                        // 次の画面オープンチェック
                        checkStartupRoute(4);
                    }
                }
                break;
            case OfflineDialog:
                // After the offline dialog, the barcode screen opens again if a number is stored;
                // otherwise properties are requested again.
                routeDeepLinkOrLoad();
                break;
            case RepublishToken:
                republishToken();
                break;
            case GetMemberInfo:
                fetchMemberInfo();
                break;
            case LogoutAPI:
                callLogout();
                break;
            case PostLogout:
                scheduleLoginCheck();
                break;
            case CheckOmniSDKInitialized:
                // This state is set after an authentication error or an SDK init error, so
                // dismissing the dialog retries SDK initialization before properties are loaded.
                if(!getSejApplication().isOmniInitialized()){
                    initOmniSdk();
                }
                else{
                    state = StartupState.GetProperty;
                    PropertyLoader.create(getApplicationContext(), 300, createPropertyCallback());
                }
                break;
        }
    }

    @Override
    public boolean onKey(int requestCode, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the key release is handled. On the recommended update dialog, back counts as
        // declining and startup continues; on any other dialog, back closes the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (requestCode == 4) {
                // 次の画面オープンチェック
                checkStartupRoute(4);
            } else {
                finish();
            }
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // 101 is the barcode screen opened by routeDeepLinkOrLoad; properties are reloaded
                // only if startup is still waiting in the offline or property step.
                if (state == StartupState.OfflineDialog ||
                        state == StartupState.GetProperty) {
                    // オフラインダイアログの次画面からの戻り
                    state = StartupState.GetProperty;
                    PropertyLoader.create(getApplicationContext(), 300, createPropertyCallback());
                }
                break;
            case 100:
                // 100 is the agreement screen opened by showAgreementDelayed. The returned
                // versions are parsed before the result code is checked, but they are kept only on
                // RESULT_OK.
                ReAgreeVersion newVerion = ReAgreeVersion.getSavedInfo(data);
                if (resultCode == Activity.RESULT_OK) {
                    // 同意成功。
                    agreeVersion = newVerion;
                    // 同意したバージョンで再発行する
                    OmniTokenRepublishTask republishTask = OmniTokenRepublishTask.create(getSejApplication().getLoginToken());
                    // The republish uses the SEJ and seven id versions just agreed to; a declined
                    // or cancelled agreement falls back to the default republish below.
                    republishTask.republish(agreeVersion.getSEJVersion(), agreeVersion.getSevenIdVersion(), createTokenCallback());
                } else {
                    OmniTokenRepublishTask task = OmniTokenRepublishTask.create(getSejApplication().getLoginToken());
                    task.republishDefault(createTokenCallback());
                }
                break;
            default:
                break;
        }
    }

    // 会員情報取得の結果
    private OmniResultCallback<AppMemberInfoReferOVO> createMemberInfoCallback() {
        return new OmniResultCallback<AppMemberInfoReferOVO>() {
            @Override
            public void onComplete(AppMemberInfoReferOVO result, MbaasException exception) {
                // 利用不可の場合は、ログアウトAPI呼び出し
                if ("0".equals(result.getJigyoCompanyAppUseStatusInfo().getUseStsFlg())) {
                    callLogout();
                } else {
                    // メンバーの更新処理
                    getSejApplication().saveOvo(result);
                    republishToken();
                }
            }

            @Override
            public void onError(AppMemberInfoReferOVO result, MbaasException exception) {
                if (ApiError.isNetworkOrServerError(exception)) {
                    // 通信エラー時はオフライン対応
                    showOfflineIfNeeded(0, exception);
                } else {
                    String message = ApiError.getExceptionMessage(SplashActivity.this, exception);
                    // A required re-login sets PostLogout, so dismissal runs scheduleLoginCheck.
                    // An authentication failure or earlier init error sets
                    // CheckOmniSDKInitialized, so dismissal reinitializes the SDK. Otherwise state
                    // stays GetMemberInfo and dismissal refers member info again.
                    if (ApiError.isReloginRequired(exception)) {
                        state = StartupState.PostLogout;
                    } else if (ApiError.isApplicationNotAuthenticated(exception) || getSejApplication().isOmniInitError()) {
                        getSejApplication().markOmniInitError();
                        state = StartupState.CheckOmniSDKInitialized;
                    }
                    showErrorDialog(ErrorDialogType.CommonError, "", message);
                }
            }
        };

    }

    // 再発行の結果
    private OmniResultCallback<RepublishOmniTokenOVO> createTokenCallback() {
        return new OmniResultCallback<RepublishOmniTokenOVO>() {
            @Override
            public void onComplete(RepublishOmniTokenOVO result, MbaasException exception) {
                // 保存する
                if (result != null && result.getOmniToken() != null && !result.getOmniToken().isEmpty()) {
                    getSejApplication().saveStoredToken(getApplicationContext(), result.getOmniToken());
                }
                AppPreferences.setLoggingIn(getApplicationContext(), true);

                // The main activity is restarted through pendingTask so that it waits for the
                // activity to be resumed.
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        if (!resumed) {
                            pendingTaskWaiting = true;
                            return;
                        }
                        getSejApplication().restartMainActivity(SplashActivity.this);
                        Logger.logMemberId();
                        pendingTask = null;
                    }
                };
                handler.postDelayed(pendingTask, 100);
            }

            @Override
            public void onError(RepublishOmniTokenOVO result, MbaasException exception) {
                if (ApiError.isNetworkOrServerError(exception)) {
                    // 通信エラー時はオフライン対応
                    showOfflineIfNeeded(0, exception);
                } else {
                    String message = ApiError.getExceptionMessage(SplashActivity.this, exception);

                    if (exception instanceof MbaasAuthException) {
                        MbaasAuthException e = (MbaasAuthException) exception;

                        // ネガフラグが立っていた場合はログアウトAPI呼び出し
                        if (ApiError.hasNegaFlag(e)) {
                            ErrorDialogFragment.showCommonErrorDialog(0, new ActivityResultCallback() {
                                @Override
                                public void onResult(int requestCode, int resultCode, Bundle data) {
                                    callLogout();
                                }
                            }, getSupportFragmentManager(), message, false);
                            return;
                        }
                        // These patterns need a new agreement; the agreement screen opens with
                        // request code 100, and its result is handled in onActivityResult.
                        if (ApiError.isRcOrFcPattern(e))
                        {
                            showAgreementDelayed(100, e);
                            return;
                        }
                    }
                    // Passing title id 0 skips the title lookup in showDialogDelayed and shows a
                    // fixed re-login message instead of the exception text.
                    if (ApiError.isReloginRequired(exception)) {
                        state = StartupState.PostLogout;
                        showDialogDelayed(ErrorDialogType.CommonError, "", 0, getString(R.string.appcenter_error_require_relogin_passreset));
                        return;
                    } else if (ApiError.isApplicationNotAuthenticated(exception) || getSejApplication().isOmniInitError()) {
                        getSejApplication().markOmniInitError();
                        state = StartupState.CheckOmniSDKInitialized;
                    }
                    showErrorDialog(ErrorDialogType.CommonError, "", message);
                }
            }
        };
    }

    // 会員情報取得(API)
    private void fetchMemberInfo() {
        Logger.logInfo("SplashActivity.runReferAppMemberInfo");

        // GetMemberInfo lets onResult repeat this request after an error dialog.
        state = StartupState.GetMemberInfo;
        ReferMemberInfoRequest request = ReferMemberInfoRequest.create();
        request.refer(createMemberInfoCallback());
    }

    // 次のチェック
    private void checkStartupRoute(int requestCode) {
        SEJApplication app = getSejApplication();

        boolean isFirstExe = AppPreferences.isFirstExe(this);
        // A first run, or a missing popinfo id or login token, counts as a fresh start. Any
        // pending deep link is dropped, the first-run flag is cleared and the login mode modal is
        // scheduled.
        if (isFirstExe || app.getPopinfoId() == null || app.getLoginToken() == null){
            app.clearPendingDeepLinkAction();
            // 初回起動プロセス
            AppPreferences.setFirstExe(this,false);
            scheduleModalLaunch();
        }
        else{
            // Only a pending StartPage action is discarded; other deep link actions stay pending
            // for later screens.
            if(app.getPendingDeepLinkAction() != null && app.getPendingDeepLinkAction() == DeepLinkAction.StartPage)
            {
                app.clearPendingDeepLinkAction();
            }
            handleNextStep(requestCode);
        }
    }

    private void openFragmentScreen(int requestCode, Class fragmentClass, Bundle fragmentArguments, boolean addCloseButton) {
        // 引数で受け取った画面クラスの画面をモーダルとして取得
        ModalLauncher.startModal(this, requestCode, fragmentClass,
                fragmentArguments, addCloseButton, 0);
    }

    // オフラインチェック
    private boolean showOfflineIfNeeded(int resultCode, MbaasException exception) {
        // Used after network, server, or property errors.
        SEJApplication app = getSejApplication();

        boolean isFirstExe = AppPreferences.isFirstExe(this);
        // The offline dialog is only for returning users with a popinfo id, a login token and a
        // stored barcode number; false tells callers to show another error or nothing.
        if (isFirstExe || app.getPopinfoId() == null || app.getLoginToken() == null || TextUtils.isEmpty(getSejApplication().getBarcodeNo())) {
            return false;
        }
        else{
            state = StartupState.OfflineDialog;
            // The message comes from the exception when there is one, otherwise from resultCode: 0
            // for a network error or 503 for maintenance.
            String message = (exception != null) ? ApiError.getExceptionMessage(getApplicationContext(), exception)
                    : ApiError.getDisplayMessage(getApplicationContext(), resultCode, null);
            showErrorDialog(ErrorDialogType.OfflineBarcodeError, "", message);
            return true;
        }
    }

    // バーコード番号があればバーコード画面、無ければプロパティ取得
    private void routeDeepLinkOrLoad() {
        String barcodeNo = ((SEJApplication) getApplication()).getBarcodeNo();

        // A stored barcode number opens the barcode modal with a close button under request code
        // 101. Without one, properties are requested again.
        if (!TextUtils.isEmpty(barcodeNo)) {
            // MemberBarcodeFragmentを開く
            Bundle args = MemberBarcodeFragment.createSplashArguments(barcodeNo);
            openFragmentScreen(101, MemberBarcodeFragment.class, args, true);
        }
        else{
            state = StartupState.GetProperty;
            PropertyLoader.create(getApplicationContext(), 300, createPropertyCallback());
        }
    }

    // プロパティ取得
    @NonNull
    private PropertyListener createPropertyCallback() {
        return new PropertyListener() {
            @Override
            public void onPropertyResponse(int requestCode, int resultCode, AppProperty appProperty) {
                // The new property is stored first so that checkMaintenanceOrUpdate reads the
                // fresh flags. requestCode is 300 for every request made in this class.
                getSejApplication().refreshAppProperty(appProperty);

                // メンテナンスorアップデートチェック
                if (checkMaintenanceOrUpdate()) {
                    return;
                }

                // 次の画面オープンチェック
                checkStartupRoute(requestCode);
            }

            @Override
            public void onPropertyError(int requestCode, int resultCode) {
                handleRequestError(requestCode, resultCode);
            }

            @Override
            public void onMaintenance(int requestCode) {
                // Maintenance is reported as HTTP 503 and a network error as 0, so
                // handleRequestError can pick the matching display message.
                handleRequestError(requestCode ,HttpURLConnection.HTTP_UNAVAILABLE );
            }

            @Override
            public void onNetworkError(int requestCode) {
                handleRequestError(requestCode ,0);
            }
        };
    }

    // プロパティ取得時のエラー処理
    private void handleRequestError(int requestCode , int resultCode) {
        SEJApplication app = getSejApplication();

        // 有効なプロパティ取得済みの場合
        if (app.hasAppProperty() && app.getRefreshRemainingMillis() > 0) {
            // メンテナンスorアップデートチェック
            if (checkMaintenanceOrUpdate()) return;

            // 次の画面オープンチェック
            checkStartupRoute(requestCode);
            return;
        }

        // 共通エラー処理。オフライン処理を実施。
        if (showOfflineIfNeeded(resultCode , null)) {
            return;
        }

        // プロパティ取得APIでエラーの場合
        showErrorDialog(ErrorDialogType.CommonError,
                "",
                ApiError.getDisplayMessage(getApplicationContext(),
                        resultCode,
                        null));
    }

    // 画面情報を更新
    private void loadContentLayout(SEJApplication app) {
        // Reads the property the application holds when called, since the property request issued
        // just before has its own callback.
        AppProperty property = app.getAppProperty();
        // A content layout without a version is always downloaded. A versioned one is downloaded
        // when no version is stored or when checkTarget accepts the stored one. With no property
        // or content layout, the bundled default JSON is parsed and saved.
        if(property != null && property.getContentLayout() != null && property.getContentLayout().getVersion() == null)
        {
            LayoutDefLoader.create(getApplicationContext(), 302, property.getContentLayout().getUrl(getApplicationContext()), createLayoutCallback());
        }
        else if(property != null && property.getContentLayout() != null)
        {
            if(app.getLayoutFileVer() != null)
            {
                if(property.getContentLayout().checkTarget(app.getLayoutFileVer()))
                {
                    LayoutDefLoader.create(getApplicationContext(), 302, property.getContentLayout().getUrl(getApplicationContext()), createLayoutCallback());
                }
            }
            else
            {
                LayoutDefLoader.create(getApplicationContext(), 302, property.getContentLayout().getUrl(getApplicationContext()), createLayoutCallback());
            }
        }
        else
        {
            LayoutFile layoutFile = new Gson().fromJson(LayoutFile.getDefaultLayout(), LayoutFile.class);
            app.saveLayoutFile(layoutFile);
        }
    }

    // レイアウト更新後のCallback
    @NonNull
    private LayoutLoadListener createLayoutCallback() {
        return new LayoutLoadListener() {
            @Override
            public void onLayoutLoaded(int requestCode, int resultCode, LayoutFile layoutFile) {
                // 制御情報を保持
                getSejApplication().saveLayoutFile(layoutFile);

                // 現在のバージョンを保持
                getSejApplication().setLayoutFileVer(getSejApplication().getAppProperty().getContentLayout().getVersion());
            }

            @Override
            public void onLoadFailed(int requestCode, int resultCode) {
                // A failed download keeps the layout already held and falls back to the default
                // only when none exists; network and maintenance errors below change nothing.
                LayoutFile layoutFile = getSejApplication().getLayoutFile();
                if (null == layoutFile) {
                    // 保持しているレイアウトが無い場合はデフォルトを設定
                    layoutFile = new Gson().fromJson(LayoutFile.getDefaultLayout(), LayoutFile.class);
                    getSejApplication().saveLayoutFile(layoutFile);
                }
            }

            @Override
            public void onNetworkError(int requestCode) {

            }

            @Override
            public void onMaintenance(int requestCode) {

            }
        };
    }

    // スプラッシュ表示の残り時間（msec）を返却（最小300msec）
    private long remainingSplashTime() {
        // Keeps the splash up until 3000 ms after onCreate, with at least 300 ms. For example,
        // 1200 ms elapsed leaves 1800 ms, while 2900 ms elapsed leaves 100 ms, which is raised to
        // 300 ms.
        long remaining = 3000L - (Calendar.getInstance().getTimeInMillis() - startTime);
        return remaining < 300L ? 300L : remaining;
    }

    /**
     * Used with request code 100. The Runnable copies the display division, registration type and
     * auth pattern number from the exception into agreeVersion. It then opens AgreementFragment
     * with no close button, so the user must agree or cancel.
     */
    protected void showAgreementDelayed(final int requestCode, final MbaasAuthException e) {
        pendingTask = new Runnable() {
            @Override
            public void run() {
                if (!resumed) {
                    pendingTaskWaiting = true;
                    return;
                }
                // 同意必要バージョンの情報を例外から取得して更新
                agreeVersion.setAgreementDispDivision(e.getAgreementDispDivision());
                agreeVersion.setMemberRegistrationType(e.getMemberRegistrationType());
                agreeVersion.setMemberAuthPatternNo(e.getMemberAuthPatternNo());

                // 利用規約同意画面へ
                openFragmentScreen(requestCode, AgreementFragment.class, AgreementFragment.createReAgreeArguments(agreeVersion), false);
                pendingTask = null;
            }
        };
        handler.postDelayed(pendingTask, 100);
    }

    private void showDialogDelayed(final ErrorDialogType type, final String title, final int titleId, final String message) {
        // A negative title id, as passed by showErrorDialog, looks up the title from the message;
        // 0 or above is used as given.
        final int resolvedTitleId = titleId >= 0 ? titleId :
                ErrorDialogFragment.getErrorTitleId(message, getResources());
        pendingTask = new Runnable() {
            @Override
            public void run() {
                if (!resumed) {
                    pendingTaskWaiting = true;
                    return;
                }

                // Each type uses a fixed request code: 200 for common and offline errors, 2 for
                // maintenance, 3 for forced update and 4 for recommended update. With this
                // activity as the callback, each result reaches onResult.
                switch (type) {
                    case CommonError:
                        ErrorDialogFragment.showErrorWithTitleId(200, SplashActivity.this, getSupportFragmentManager(), resolvedTitleId, message, false);
                        break;
                    case OfflineBarcodeError:
                        ErrorDialogFragment.showOfflineErrorDialog(200, SplashActivity.this, getSupportFragmentManager(), false);
                        break;
                    case Maintenance:
                        ErrorDialogFragment.showPropertyErrorWithoutPositive(2,
                                title,
                                message,
                                SplashActivity.this,
                                SplashActivity.this);
                        break;
                    case ForceUpdate:
                        ErrorDialogFragment.showPropertyErrorWithListener(3,
                                title,
                                message,
                                SplashActivity.this,
                                SplashActivity.this);
                        break;
                    case RecommendUpdate:
                        ErrorDialogFragment.showPropertyErrorDialog(4,
                                title,
                                message,
                                SplashActivity.this,
                                SplashActivity.this,
                                false);
                        break;
                }
                pendingTask = null;
            }
        };
        handler.postDelayed(pendingTask, 100);
    }

    private void showErrorDialog(ErrorDialogType type, String title, String message) {
        // Passing -1 makes showDialogDelayed derive the title id from the message.
        showDialogDelayed(type, title, -1, message);
    }

    private void sendPushGaEvent() {
        final Intent intent = this.getIntent();
        if (null == intent) {
            return;
        }

        final Bundle extras = intent.getExtras();
        // The event is sent only when the launch intent carries the keySendGAPush extra; its
        // value, or an empty string, is formatted into the label.
        if (extras != null && extras.containsKey("keySendGAPush")) {
            final String bannerName = extras.getString("keySendGAPush", "");
            getSejApplication().sendGaHitOrScreen(
                    getString(R.string.event_category_push_notify)
                    , getString(R.string.event_action_link)
                    , getString(R.string.event_label_format1, bannerName)
            );
        }
    }


    // 状態管理用enum
    private enum StartupState {
        /**
         * The initial state, and also the state set after an authentication or init error, so the
         * next step is SDK initialization.
         */
        CheckOmniSDKInitialized,
        /**
         * No case in onResult handles this state, so dialog results that arrive during
         * initialization are ignored.
         */
        OmniSDKInitializing,
        Start,              // 起動開始
        GetProperty,        // プロパティ情報取得中
        OfflineDialog,      // オフラインダイアログ表示中
        CheckNext,          // 次の画面チェック時
        RepublishToken,     // 再発行
        GetMemberInfo,      // 会員情報を取得
        LogoutAPI,          // ログアウトAPI呼び出し
        PostLogout,         // ログアウト後処理
    }

    private enum ErrorDialogType {
        /**
         * Each value selects one dialog and request code in showDialogDelayed.
         */
        Maintenance,
        ForceUpdate,
        RecommendUpdate,
        CommonError,
        OfflineBarcodeError
    }
    /**
     * Assigned and checked only in onCreate; onResume uses the application's own detector instead.
     */
    private GizmoChecker rootDetector;

}
