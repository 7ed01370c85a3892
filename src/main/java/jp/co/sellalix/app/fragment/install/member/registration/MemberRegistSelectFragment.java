/*
 * Lets a new member either start registration directly or sign in with an external account and
 * carry the returned identity into the mail-input step. Each sign-in path ends in onActivityResult
 * or an SDK callback, which builds a MemberInfo with a site code and an external key and hands it
 * to proceedToMailInput. Google sign-in runs as connectGoogleClient, then onConnected, then
 * startGoogleSignIn, then onActivityResult with request code 101. Facebook success goes through
 * fetchFacebookProfile to add gender, mail, birthday and prefecture. Results that arrive while the
 * fragment is paused are parked in pendingMemberInfo and replayed by onResume.
 */
package jp.co.sellalix.app.fragment.install.member.registration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistSelectFragment extends BaseFragment
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
        , ActivityResultCallback {

    /**
     * Maps a romanized prefecture name to its Japanese name. toPrefectureName uses it to turn a
     * free-text location into the value stored in MemberInfo.prefecture. Keys are matched exactly
     * after trimming, so case or spelling variants do not match.
     */
    private static final Map<String, String> prefectureNames = new HashMap<String, String>() {{
        put("Hokkaido", "北海道");
        put("Aomori", "青森県");
        put("Iwate", "岩手県");
        put("Miyagi", "宮城県");
        put("Akita", "秋田県");
        put("Yamagata", "山形県");
        put("Fukushima", "福島県");
        put("Ibaraki", "茨城県");
        put("Tochigi", "栃木県");
        put("Gunma", "群馬県");
        put("Saitama", "埼玉県");
        put("Chiba", "千葉県");
        put("Tokyo", "東京都");
        put("Kanagawa", "神奈川県");
        put("Niigata", "新潟県");
        put("Toyama", "富山県");
        put("Ishikawa", "石川県");
        put("Fukui", "福井県");
        put("Yamanashi", "山梨県");
        put("Nagano", "長野県");
        put("Gifu", "岐阜県");
        put("Shizuoka", "静岡県");
        put("Aichi", "愛知県");
        put("Mie", "三重県");
        put("Shiga", "滋賀県");
        put("Kyoto", "京都府");
        put("Osaka", "大阪府");
        put("Hyogo", "兵庫県");
        put("Nara", "奈良県");
        put("Wakayama", "和歌山県");
        put("Tottori", "鳥取県");
        put("Shimane", "島根県");
        put("Okayama", "岡山県");
        put("Hiroshima", "広島県");
        put("Yamaguchi", "山口県");
        put("Tokushima", "徳島県");
        put("Kagawa", "香川県");
        put("Ehime", "愛媛県");
        put("Kochi", "高知県");
        put("Fukuoka", "福岡県");
        put("Saga", "佐賀県");
        put("Nagasaki", "長崎県");
        put("Kumamoto", "熊本県");
        put("Oita", "大分県");
        put("Miyazaki", "宮崎県");
        put("Kagoshima", "鹿児島県");
        put("Okinawa", "沖縄県");
    }};


    /**
     * Receives the activity results that onActivityResult forwards on the snsLoginType 1 path, so
     * the callback registered in onCreate can fire.
     */
    private CallbackManager callbackManager;
    private TwitterAuthClient twitterAuthClient;
    private LoginManager loginManager;
    /**
     * Chooses the branch in onActivityResult: 1 and 2 take precedence over the request code, and 2
     * also stops a cancelled result from being treated as a plain cancel.
     */
    private int snsLoginType;
    private boolean canceled;
    private GoogleApiClient googleApiClient;
    /**
     * Info held back while the fragment was not resumed, passed on again in onResume.
     */
    private MemberInfo pendingMemberInfo;

    /**
     * Disconnects only when connected, then drops the reference so the next connectGoogleClient
     * builds a fresh client.
     */
    private void disconnectGoogleClient() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
            googleApiClient = null;
        }
    }

    /**
     * Runs from onConnected, so the client is connected here; any account already signed in is
     * signed out first, and the intent result returns to onActivityResult under request code 101.
     */
    private void startGoogleSignIn() {
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }

        Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(intent, 101);
    }

    /**
     * A successful result with an account becomes a MemberInfo with site code 03, the Google
     * account id as key, and the account mail. A successful result without an account falls
     * through to the error path, which does not hide loading. A failed result hides loading and
     * then shows the error dialog.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount signInAccount = result.getSignInAccount();
            if (signInAccount != null) {
                MemberInfo info = new MemberInfo();
                info.outsideIdSiteCd = "03";
                info.outsideIdAuthKey = signInAccount.getId();
                info.mailaddress = signInAccount.getEmail();
                proceedToMailInput(info);
                return;
            }
        } else {
            hideLoading();
        }
        Logger.log("Google Auth Error");
        CommonDialogFactory.showSnsError(200, this, getFragmentManager());
    }

    private void proceedToMailInput(final MemberInfo info) {
        // A fragment is never shown while this one is not resumed. The info is kept, the loading
        // indicator hidden, and the call is made again when the fragment resumes.
        if (!isResumed()) {
            // 画面が停止中であれば、画面が再び開始されたタイミングでもう一度呼び出し直す
            pendingMemberInfo = info;
            hideLoading();
            return;
        }

        replaceFragment(MemberRegistMailInputFragment.newInstance(info));
    }

    /**
     * Asks the Graph API for the user's gender, email, location and birthday, fills whichever
     * fields are present, and always continues to mail input from the asynchronous callback, even
     * when parsing fails.
     */
    private void fetchFacebookProfile(final MemberInfo info, AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject json, GraphResponse response) {
                // A JSONException stops reading the remaining fields, but the fields already set
                // are kept and the flow still moves on.
                try {
                    if (json.has("gender")) {
                        info.setGender(getActivity(), json.getString("gender"));
                    }
                    if (json.has("email")) {
                        //noinspection SpellCheckingInspection
                        info.mailaddress = json.getString("email");
                    }
                    if (json.has("birthday")) {
                        String str = json.getString("birthday");
                        if (!TextUtils.isEmpty(str)) {
                            // The locale date format is cast to SimpleDateFormat and given a fixed
                            // month/day/year pattern, so "04/15/1990" parses to 15 April 1990. A
                            // ParseException leaves birthDay unset.
                            DateFormat localeDf = DateFormat.getDateInstance();
                            SimpleDateFormat df = (SimpleDateFormat) localeDf;
                            df.applyPattern("MM/dd/yyyy");
                            try {
                                Date date = df.parse(str);
                                info.birthDay = date;
                            } catch (ParseException ignored) {
                            }
                        }
                    }
                    // A location name such as "Shinjuku, Tokyo, Japan" is reduced by
                    // toPrefectureName to the first token that is a known prefecture, here the
                    // Tokyo entry.
                    if (json.has("location")) {
                        JSONObject loc = json.getJSONObject("location");
                        String locationName = loc.getString("name");
                        info.prefecture = toPrefectureName(locationName);
                    }
                } catch (JSONException e) {
                    Logger.logError(e);
                }
                proceedToMailInput(info);
            }
        });
        Bundle param = new Bundle();
        param.putString("fields", "gender, email, location, birthday");
        request.setParameters(param);
        request.executeAsync();
    }

    /**
     * Builds the client once, asking for email and profile, with this fragment as its connection
     * listener. On later calls it reuses the client, dropping any live connection first so
     * connect() triggers onConnected or onConnectionFailed again.
     */
    private void connectGoogleClient() {
        if (googleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } else {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }

        googleApiClient.connect();
    }

    /**
     * Splits on commas, trims each token and returns the Japanese name of the first token found in
     * the map. It returns null when no token matches, for example "Paris, France".
     */
    private String toPrefectureName(String s) {
        String[] array = s.split(",");
        try {
            for (String token : array) {
                String name = prefectureNames.get(token.trim());
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_register_method_select);
    }

    /**
     * Left empty, so results delivered through ActivityResultCallback cause no action here.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_confirm);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Plain RESULT_CANCELED only hides loading. Request code 100 and snsLoginType 2 are exempt:
     * 100 still checks the application's stored info, and the Twitter client must see the cancel
     * itself. For example, a Google cancel with code 101 and type 0 just hides loading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log("SNSLoginType:" + snsLoginType);
        if (resultCode == Activity.RESULT_CANCELED
                && requestCode != 100 && snsLoginType != 2) {
            // キャンセル
            hideLoading();
        } else {
            if (snsLoginType == 1) {
                // Facebookログインからの戻り
                callbackManager.onActivityResult(requestCode, resultCode, data);

            } else if (snsLoginType == 2) {
                // Twitterログインからの戻り
                canceled = (resultCode == Activity.RESULT_CANCELED);
                // The Twitter client gets the raw result even when cancelled, and canceled records
                // which case this was.
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);

            } else if (requestCode == 100) {
                // Yahooログインからの戻り
                boolean success = false;
                // Reads the member info kept on the application. It only counts as success when an
                // external key is present; in that case it gets site code 01, moves on, and the
                // stored info is cleared.
                SEJApplication app = getSEJApplication();
                if (app != null) {
                    MemberInfo info = SEJApplication.getMemberInfo();
                    if (info != null && !TextUtils.isEmpty(info.outsideIdAuthKey)) {
                        info.outsideIdSiteCd = "01";
                        proceedToMailInput(info);
                        SEJApplication.clearMemberInfo();
                        success = true;
                        hideLoading();
                    }
                }

                if (!success) {
                    Logger.log("Yahoo Auth Error");
                }

            } else if (requestCode == 101) {
                // Googleログインからの戻り
                disconnectGoogleClient();
                // The client is already disconnected and cleared above, so a later sign-in
                // rebuilds it through connectGoogleClient.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleGoogleSignInResult(result);

            } else if (requestCode == 201) {
                // Play Service 問題解決後のやり直し
                prepareLoading();
                connectGoogleClient();

            } else if (requestCode == 102) {
                // LINEログインからの戻り
                hideLoading();
                // A non-OK result shows the error dialog. An OK result that the SDK reports as
                // cancelled shows nothing. A success uses the LINE user id as key with site code
                // 06, without a mail address.
                if (getActivity() != null && resultCode == Activity.RESULT_OK) {
                    LineLoginResult res = LineLoginApi.getLoginResultFromIntent(data);
                    if (!res.isSuccess()) {
                        if (!LineApiResponseCode.CANCEL.equals(res.getResponseCode())) {
                            Logger.log("LINE Auth Error");
                            CommonDialogFactory.showSnsError(200, this, getFragmentManager());
                        }
                    } else {
                        MemberInfo info = new MemberInfo();
                        info.outsideIdSiteCd = "06";
                        info.outsideIdAuthKey = res.getLineProfile().getUserId();
                        proceedToMailInput(info);
                    }
                } else {
                    Logger.log("LINE Auth Error");
                    CommonDialogFactory.showSnsError(200, this, getFragmentManager());
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps while navigation is disabled; disableNavTemporarily below blocks a second
        // tap from opening the next screen twice.
        if (!isNavEnabled()) {
            return;
        }

        switch (v.getId()) {
            case R.id.registButton: {
                if (getView() == null) return;
                disableNavTemporarily();

                // Direct registration clears any stored member info and passes null, so the
                // mail-input screen starts with no external account data.
                SEJApplication.clearMemberInfo();
                replaceFragment(MemberRegistMailInputFragment.newInstance(null));
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.log("onConnected:" + connectionHint);
        // Connection is only a step toward sign-in, so each successful connect opens the Google
        // sign-in screen.
        startGoogleSignIn();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.log("onConnectionFailed:" + result);
        hideLoading();

        // The failed client is dropped before the dialog. If the user resolves the problem, the
        // dialog's result returns under request code 201, which shows loading and connects a new
        // client. Cancelling the dialog does nothing.
        disconnectGoogleClient();
        GooglePlayServicesUtil.showErrorDialogFragment(
                result.getErrorCode(),
                getActivity(),
                this,
                201,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // 特に何もしない
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; the sign-in flow is not restarted on suspension.
        Logger.log("onConnectionSuspended:" + cause);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike other lifecycle methods here, this reads the application without a null check, so
        // it relies on getSEJApplication returning non-null at creation.
        SEJApplication app = getSEJApplication();
        // Clears any existing session listener and push URL so registration starts without a session.
        app.setPendingDeepLinkAction(null);
        app.setPushUrl(null);

        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        // The callback fires only after callbackManager receives the result in onActivityResult.
        // Cancel only logs and error shows the dialog. Success stores the access token string as
        // the key with site code 04, then fetches the profile before moving on.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Logger.log("Facebook Auth Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logError(error);
                Logger.log("Facebook Auth Error");
                CommonDialogFactory.showSnsError(200, MemberRegistSelectFragment.this
                        , getFragmentManager());
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                final MemberInfo info = new MemberInfo();
                info.outsideIdSiteCd = "04";
                info.outsideIdAuthKey = loginResult.getAccessToken().getToken();
                fetchFacebookProfile(info, loginResult.getAccessToken());
            }
        });

        twitterAuthClient = new TwitterAuthClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_regist_select, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared before the call so that proceedToMailInput can park the info again
        // if it still cannot navigate.
        if (pendingMemberInfo != null) {
            MemberInfo info = pendingMemberInfo;
            pendingMemberInfo = null;
            proceedToMailInput(info);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the Google connection with the fragment, so no callbacks reach it after it is
        // destroyed.
        disconnectGoogleClient();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the direct-registration button is wired here; onClick ignores any other view id.
        view.findViewById(R.id.registButton).setOnClickListener(this);
    }
}
