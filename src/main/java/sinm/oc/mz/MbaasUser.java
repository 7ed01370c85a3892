/*
 * Keeps one process-wide user whose attributes are fetched, created and updated over the user
 * resource. All state lives in static fields shared by every caller. get and create run their
 * request on a new thread and join it, so the caller still waits; any MbaasException recorded by
 * that thread is then rethrown. parseResponse checks the JSON reply and, by request kind, stores
 * the device ID or the ext attributes. setUserInfo stages the attributes that update sends.
 * asyncUpdate and asyncUpdateDeviceInfo run their work in an AsyncTask and report through
 * IMbaasCallback.
 */
package sinm.oc.mz;

import android.os.AsyncTask;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasParamException;
import sinm.oc.mz.exception.MbaasSystemException;

/**
 * MbaasUser class.
 */
public final class MbaasUser {
    private static final String TAG = "MbaasUser";

    private static MbaasUserResource mbaasUserResource;

    /**
     * The eager singleton's constructor runs during static initialization. It sets
     * mbaasUserResource and, because userAttribute is still null, sets updateTargetAttribute to an
     * empty object. Fields declared later with no initializer keep those values.
     */
    private static MbaasUser mbaasUser = new MbaasUser();

    /**
     * The ext object from the last GET or UPDATE response. While it is null, get performs a
     * network fetch.
     */
    private static JSONObject userAttribute;

    /**
     * The payload for the next update. It starts as an empty object, is replaced by setUserInfo or
     * by a parsed ext, and is set to null after every update.
     */
    private static JSONObject updateTargetAttribute;

    /**
     * Hand-off slot from the worker thread to the caller of get and create. Thread.join makes the
     * worker's write visible to the caller.
     */
    private static MbaasException mbaasException = null;

    private static IMbaasCallback<MbaasUser> mbaasUserCallback;

    private MbaasUser() {
        mbaasUserResource = MbaasUserResource.getInstance();
        if (userAttribute == null) {
            updateTargetAttribute = new JSONObject();
        }
    }

    /**
     * デバイスIDチェンジを送信します.
     *
     * @param callback 非同期実行結果callback
     */
    public static void asyncUpdateDeviceInfo(final IMbaasCallback<MbaasUser> callback) {

        MbaasLog.d(TAG, "asyncUpdateDeviceInfo");

        mbaasUserCallback = callback;
        // 非同期処理
        final AsyncTask<Void, Void, Void> updateDeviceInfoTask = new AsyncTask<Void, Void, Void>() {
            private MbaasException exceptionToBeThrown = null;

            @Override
            protected Void doInBackground(final Void... arg0) {
                try {
                    final String deviceId = MbaasEnvironment.getDeviceId();
                    final String registrationId = MbaasEnvironment.getRegistrationId();
                    // A missing device ID is delivered through the callback as an auth exception;
                    // nothing is thrown to the caller.
                    if (StringUtil.isNullOrBlank(deviceId)) {
                        throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                                "application not authenticated.");
                    }
                    // The response is ignored, and no user attributes change.
                    MbaasUser.mbaasUserResource.putDeviceRequest(deviceId, registrationId);
                } catch (final MbaasException e) {
                    this.exceptionToBeThrown = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // onPostExecute runs on the main thread. With a null callback the outcome is
                // silently discarded.
                if (callback != null) {
                    if (this.exceptionToBeThrown != null) {
                        callback.onComplete(null, this.exceptionToBeThrown);
                    } else {
                        callback.onComplete(MbaasUser.mbaasUser, null);
                    }
                }
            }
        };
        updateDeviceInfoTask.execute();
    }

    /**
     * デバイスIDを送信します.
     */
    @SneakyThrows
    static synchronized void create() {

        // create and get are both static synchronized, so they lock the same class monitor and
        // never run at the same time.
        MbaasLog.d(TAG, "create");

        @SuppressWarnings("synthetic-access") final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    mbaasException = null;

                    // A CREATE parse stores only the device ID and leaves userAttribute null, so
                    // the next get still fetches.
                    final String response = MbaasUser.mbaasUserResource.postCreateRequest(null);
                    parseResponse(MbaasEnvironment.ERequestKind.CREATE, response);
                } catch (final MbaasException e) {
                    mbaasException = e;
                }
            }
        });
        thread.start();
        try {
            // The caller blocks here until the request thread ends, so the method is synchronous
            // from the caller's side.
            thread.join();
        } catch (final InterruptedException e) {
            // Interruption is reported as SDK_ERROR while the request thread may still be running.
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
        if (mbaasException != null) {
            // @SneakyThrows lets this checked exception escape a method that declares none.
            throw mbaasException;
        }
    }

    /**
     * ユーザ情報を取得します.
     * <p/>
     * 本メソッドはアプリケーション登録していないと成功しません.
     *
     * @return MbaasUserインスタンス
     */
    @SneakyThrows
    public static synchronized MbaasUser get() {

        MbaasLog.d(TAG, "get");

        // Once a GET or UPDATE has set userAttribute, later calls return the singleton without any
        // request.
        if (userAttribute == null) {
            final String deviceId = MbaasEnvironment.getDeviceId();
            // The device ID is checked before any thread starts, so no request is made without
            // one.
            if (StringUtil.isNullOrBlank(deviceId)) {
                throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                        "application not authenticated.");
            }

            @SuppressWarnings("synthetic-access") final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        mbaasException = null;
                        final String response = MbaasUser.mbaasUserResource.getRequest(deviceId);
                        parseResponse(MbaasEnvironment.ERequestKind.GET, response);
                    } catch (final MbaasException me) {
                        mbaasException = me;
                    }
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (final InterruptedException ie) {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, ie);
            }
            if (mbaasException != null) {
                throw mbaasException;
            }
        }
        return mbaasUser;
    }

    /**
     * create/getリクエスト結果をパースします.
     *
     * @param requestKind リクエスト種別
     * @param response    resultパラメータ
     * @throws MbaasSystemException システム側例外
     */
    private static void parseResponse(final MbaasEnvironment.ERequestKind requestKind, final String response)
            throws MbaasSystemException {
        // A null response stores nothing and raises nothing. After get, userAttribute then stays
        // null and the next get tries again.
        if (response == null) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // If "result" is missing, getJSONObject throws JSONException, which is wrapped as
            // SDK_ERROR below.
            final JSONObject resultObj = jsonObject.getJSONObject("result");

            if (requestKind == MbaasEnvironment.ERequestKind.CREATE) {
                // uriの存在チェック.
                if (jsonObject.isNull("uri")) {
                    throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
                            new JSONException("createUser's uri is null."));
                }
            }

            // Every request kind needs both _id and deviceId in result.
            if (resultObj.isNull("_id") || resultObj.isNull("deviceId")) {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new JSONException(
                        "deviceId is null."));
            }
            if (requestKind == MbaasEnvironment.ERequestKind.CREATE) {
                // deviceIdを設定します.
                MbaasEnvironment.setDeviceId(resultObj.getString("deviceId"));
            }
            // GET and UPDATE need ext; CREATE ignores it.
            if (requestKind == MbaasEnvironment.ERequestKind.GET || requestKind == MbaasEnvironment.ERequestKind.UPDATE) {
                if (resultObj.isNull("ext")) {
                    throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, new JSONException(
                            "ext data is null."));
                }
                // ユーザ情報を設定します.
                userAttribute = resultObj.getJSONObject("ext");
                // Both fields now point at the same object. Edits made through getUserInfo
                // therefore also change the staged update payload.
                updateTargetAttribute = userAttribute;
            }
        } catch (final JSONException e) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
        }
    }

    /**
     * ユーザ更新処理を非同期実行します.
     *
     * @param callback 非同期実行結果callback
     */
    public void asyncUpdate(final IMbaasCallback<MbaasUser> callback) {

        MbaasLog.d(TAG, "asyncUpdate");

        // The callback is also kept in a static field, but each task reports to the callback it
        // was created with.
        mbaasUserCallback = callback;
        // Each call creates a new task, and that task reports to the callback passed with it.
        new UpdateAsyncTask(callback).execute();
    }

    /**
     * ユーザ情報を取得します.
     *
     * @return userAttribute
     */
    public JSONObject getUserInfo() {
        // Returns the live object, not a copy; it is null until a GET or UPDATE succeeds.
        return userAttribute;
    }

    /**
     * ユーザ情報を更新設定します.
     *
     * @param userInfo ユーザ情報(JsonObject)
     */
    public void setUserInfo(final JSONObject userInfo) {
        // Passing null here makes the next update throw a BLANK MbaasParamException.
        updateTargetAttribute = userInfo;
    }

    /**
     * ユーザ情報を更新します.
     *
     * @throws MbaasParamException パラメータ不正
     * @throws MbaasAuthException  認証エラー
     */
    public void update() throws MbaasAuthException, MbaasParamException, MbaasSystemException {

        MbaasLog.d(TAG, "update");

        final String deviceId = MbaasEnvironment.getDeviceId();
        // This check happens before the try, so an auth failure leaves the staged payload
        // untouched.
        if (StringUtil.isNullOrBlank(deviceId)) {
            throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                    "application not authenticated.");
        }
        try {
            final JSONObject updateUserAttribute = updateTargetAttribute;

            if (updateUserAttribute == null) {
                throw new MbaasParamException(MbaasParamException.Code.BLANK,
                        "userInfo is required.", "userInfo");
            }
            final String response = mbaasUserResource.putRequest(updateUserAttribute, deviceId);
            parseResponse(MbaasEnvironment.ERequestKind.UPDATE, response);
        } finally {
            // The payload is cleared after success and failure alike. For example, a successful
            // update first stages ext, then clears it, so a second update without setUserInfo
            // throws "userInfo is required."
            updateTargetAttribute = null;
        }
    }

    /**
     * ユーザ更新用非同期処理クラス.
     */
    private class UpdateAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the background thread and read in onPostExecute on the main thread.
         */
        private MbaasException exceptionToBeThrown;

        private final IMbaasCallback<MbaasUser> taskCallback;

        UpdateAsyncTask(final IMbaasCallback<MbaasUser> taskCallback) {
            this.taskCallback = taskCallback;
        }

        /**
         * doInBackgroundの処理中に発生した例外を保持します.
         */
        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // Calls update on the enclosing instance; the private constructor is only invoked
                // for the singleton.
                update();
            } catch (final MbaasException e) {
                this.exceptionToBeThrown = e;
            }
            return null;
        }

        /**
         * 例外をcallbackでTaskを実行した側に処理させます.
         */
        @Override
        protected void onPostExecute(final Void result) {
            if (this.taskCallback != null) {
                if (this.exceptionToBeThrown != null) {
                    this.taskCallback.onComplete(null, this.exceptionToBeThrown);
                } else {
                    // Success always reports the shared singleton.
                    this.taskCallback.onComplete(mbaasUser, null);
                }
            }
        }
    }
}
