/*
 * Holds one object stored in a named bucket of the MBaaS backend, with its server id, creation and
 * last-modified dates, and its data JSON, and offers both blocking and AsyncTask-based create,
 * get, find, update and delete. Each blocking call first checks that MbaasEnvironment has a device
 * id and throws MbaasAuthException without one, then validates its arguments. It then sends the
 * request through MbaasObjectResource and parses the JSON reply, whose "result" carries "_id",
 * "meta" and "data". Async variants run the blocking call in doInBackground and pass either the
 * value or the caught MbaasException, never both, to an IMbaasCallback in onPostExecute.
 */
package sinm.oc.mz;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasParamException;
import sinm.oc.mz.exception.MbaasStateException;
import sinm.oc.mz.exception.MbaasSystemException;

/**
 * Objectを操作します。
 *
 */
public final class MbaasObject {

    /**
     * ログ用タグ
     */
    private static final String TAG = "MbaasObject";

    /**
     * オブジェクトID
     */
    private String objectId;

    /**
     * 作成日
     */
    private Date createAt;

    /**
     * 最終更新日
     */
    private Date lastModAt;

    /**
     * オブジェクトのリソース
     */
    private MbaasObjectResource objResource;

    /**
    * メタデータのヘルパー
    */
    private MetaDataHelper metaDataHelper;

    /**
     * メタデータのJSON
     */
    private JSONObject metaJSON;

    /**
     * データのJSON
     */
    private JSONObject dataJSON;

    /**
    *  バックアップを残す領域
    */
    private JSONObject beforeDataJSON;

    /**
     * Objectのバケット名
     */
    private String bucketName;

    /**
     * コールバック
     */
    private IMbaasCallback<MbaasObject> mbaasObjectCallback;

    /**
     * Objectを生成します。<br>
     *
     * @param bucketName
     *            バケットのName
     */
    public MbaasObject(final String bucketName)
        throws MbaasParamException {
        // Delegates bucket-name validation to the package-private constructor with a null
        // objectId, so a new object has no id until create() fills it from the server reply.
        this(bucketName, null);
        objResource = new MbaasObjectResource();
        MbaasLog.d(TAG, "MbaasObject");
    }

    /**
     * Objectを非同期で検索します。<br>
     *
     * @param bucketName
     *            バケットのName
     * @param query
     *            MBaaSでのクエリ
     * @param callback
     *            コールバック
     */
    public static void asyncFind(final String bucketName,
            final MbaasQuery query,
            final IMbaasCallback<MbaasObjectSearchResult> callback) {
        try {

            // The instance exists only to host the inner FindObjectTask, which needs an enclosing
            // object; because its constructor validates bucketName, a blank or non-alphanumeric
            // bucket is reported to the callback at once on the calling thread, before any task
            // starts.
            MbaasObject mbaasObject = new MbaasObject(bucketName);
            FindObjectTask objSearchTask = mbaasObject.new FindObjectTask();
            // The three arguments must stay in this order, because FindObjectTask.doInBackground
            // casts params[0], params[1] and params[2] as bucket name, query and callback.
            objSearchTask.execute(bucketName, query, callback);
        } catch (MbaasParamException e) {
            if (callback != null) {
                callback.onComplete(null, e);
            }
        }
    }

    /**
     * Objectを非同期で次検索します。<br>
     *
     * @param searchResult
     * @param callback
     */
    public static void asyncFindNext(final MbaasObjectSearchResult searchResult,
            final IMbaasCallback<MbaasObjectSearchResult> callback) {
        try {

            // Errors from building the next query (null result or query, blank bucket, no next
            // page) go to the callback immediately on the calling thread instead of through a
            // task.
            MbaasQuery mbaasQuery = getNextResultQuery(searchResult);
            asyncFind(searchResult.getBucketName(), mbaasQuery, callback);

        } catch (MbaasException e) {
            if (callback != null) {
                callback.onComplete(null, e);
            }
        }
    }

    /**
     * MBaaS 検索<br>
     * Objectを非同期で取得します。<br>
     * 同期バージョンはこのメソッドないで呼び出されます。<br>
     *
     * @param bucketName
     *            バケットのName
     * @param objectId
     *            MBaasのObject ID
     * @param callback
     *            非同期コールバック
     */
    public static void asyncGet(final String bucketName, final String objectId,
            final IMbaasCallback<MbaasObject> callback) {
        /*
         * パラメータチェックはget()で行う。
         */

        AsyncTask<Void, Void, Void> task;

        // An anonymous task keeps the fetched object and any MbaasException in its own fields, so
        // each asyncGet call has separate state and no field of a shared MbaasObject is touched.
        task = new AsyncTask<Void, Void, Void>() {
            private MbaasObject mbaasObj = null;
            private MbaasException exceptionToBeThrown = null;

            @Override
            protected Void doInBackground(Void... voids) {
            	try {
            		// All argument checks happen inside get(), so invalid input reaches the
            		// callback as an exception rather than being thrown to the caller of asyncGet.
            		this.mbaasObj = MbaasObject.get(bucketName, objectId);
            	} catch (MbaasException mbaase) {
            		exceptionToBeThrown = mbaase;
            	}
            	return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (callback != null) {

            		if (exceptionToBeThrown != null) {
            			callback.onComplete(null, exceptionToBeThrown);
            		} else {
                        callback.onComplete(this.mbaasObj, null);
            		}
                }
            }
        };

        task.execute();
    }

    /**
     * MBaaS 検索<br>
     *
     * クエリに合致するObjectを取得します<br>
     *
     * @param bucketName
     *            バケットのName
     * @param query
     *            MBaaSでのクエリ
     * @return MbaasObject データ<br>
     * @throws MbaasAuthException
     *             Mbaas認証例外
     * @throws MbaasParamException
     *             Mbaas引数例外
     * @throws MbaasSystemException
     *             Mbaasシステム例外
     */
    public static MbaasObjectSearchResult find(final String bucketName,
            final MbaasQuery query)
        throws MbaasAuthException, MbaasParamException, MbaasSystemException {

        /*
         * Disconnectedデバイスが認証されているかどうかのチェック
         */
        String deviceId = MbaasEnvironment.getDeviceId();

        // The device check runs before the bucket check, so an unauthenticated app gets
        // MbaasAuthException even when bucketName is also invalid.
        if (StringUtil.isNullOrBlank(deviceId)) {
            throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                    "application not authenticated.");
        }


        /*
         * バケットの指定が正しいかチェック・例外の生成
         */
        if (StringUtil.isNullOrBlank(bucketName)) {
            throw new MbaasParamException(
                    MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "bucketName"),
                    "bucketName");
        } else if (!StringUtil.isValidAlphanumeric(bucketName,
                bucketName.length())) {
            throw new MbaasParamException(
                    MbaasParamException.Code.CHARACTER_TYPE_NOT_SUPPORTED,
                    String.format("%s is invalid format.",
                            "bucketName"),
                "bucketName");
        }

        // クエリ文字列を用意します。
        String queryParamStr = getQueryParamStr(query);

        // A null query becomes an empty string in getQueryParamStr, which makes findRequest use
        // the plain ".../find" URL with no query part.
        String responseOfObjectSearch = new MbaasObjectResource().findRequest(
                bucketName, queryParamStr);

        // The original query is stored in the result, which lets findNext derive the next page
        // from its offset and limit.
        return parseSearchResponse(bucketName, query, responseOfObjectSearch);
    }

    /**
     * MBaaS 検索<br>
     *
     * 渡されたObjectの条件から予測できる、次検索を行います<br>
     * 例) 渡されたquery=MbaasQuery.limitIs(1).offsetIs(0)として、<br>
     * 次検索は、MbaasQuery.limitIs(1).offsetIs(1)で行います<br>
     *
     * @param searchResult
     *            MbaasObjectSearchResult
     * @return MbaasObjectSearchResult
     * @throws MbaasException
     *             Mbaas例外
     */
    public static MbaasObjectSearchResult findNext(
            final MbaasObjectSearchResult searchResult)
        throws MbaasException {

        // getNextResultQuery throws when there is no next page, so callers should check hasNext()
        // first; the returned query is the result's own query object with its offset moved
        // forward.
        MbaasQuery mbaasQuery = getNextResultQuery(searchResult);

        return find(
                searchResult.getBucketName(), mbaasQuery);

    }

    /**
     * MBaaS 取得<br>
     *
     * オブジェクトを取得します。<br>
     *
     * @param bucketName
     *            バケットのName
     * @param objectId
     *            MBaaSのObject ID
     * @return MbaasObject<br>
     * @throws MbaasAuthException
     *             Mbaas認証例外
     * @throws MbaasParamException
     *             Mbaas引数例外
     * @throws MbaasSystemException
     *             Mbaasシステム例外
     */
    public static MbaasObject get(final String bucketName,
            final String objectId)
        throws MbaasAuthException, MbaasParamException, MbaasSystemException {

        /*
         * Disconnectedデバイスが認証されているかどうかのチェック
         */
        String deviceId = MbaasEnvironment.getDeviceId();
        if (StringUtil.isNullOrBlank(deviceId)) {

            // 未認証エラーを通知します。
            throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                    "application not authenticated.");
        }

        // バケットの指定が正しいかチェック、無ければException発行
        if (StringUtil.isNullOrBlank(bucketName)) {
            throw new MbaasParamException(
                    MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "bucketName"),
                    "bucketName");
        } else if (!StringUtil.isValidAlphanumeric(bucketName,
                bucketName.length())) {
            throw new MbaasParamException(
                    MbaasParamException.Code.CHARACTER_TYPE_NOT_SUPPORTED,
                    String.format("%s is invalid format.",
                            "bucketName"),
            "bucketName");
        }

        //オブジェクトがぶらんくの場合
        if (StringUtil.isNullOrBlank(objectId)) {
            // Unlike find, get needs both a bucket and an id; the id is sent as-is in the request
            // path.
            throw new MbaasParamException(
                    MbaasParamException.Code.BLANK,
                String.format("%s is required.", "objectId"),
                "objectId");
        }

        MbaasObjectResource objResource = new MbaasObjectResource();
        String responseJSON = null;

        responseJSON = objResource.getRequest(bucketName, objectId);

        // A null reply from the resource layer is turned into SDK_ERROR here, since the JSON parse
        // below cannot handle null.
        if (responseJSON == null) {
        	throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
        			new Exception("getObject response is null."));
        }

		try {

			JSONObject response = new JSONObject(responseJSON);

			// Any missing key among "result", "_id", "meta" or "data" raises JSONException, which
			// is wrapped as SDK_ERROR, so a partial reply never yields an object.
			JSONObject result = response.getJSONObject("result");
			String id = result.getString("_id");

			// The id comes from the server reply rather than the argument, and this constructor
			// validates the bucket name again.
			MbaasObject mbaasObject = new MbaasObject(bucketName, id);

			JSONObject meta = result.getJSONObject("meta");

			JSONObject data = result.getJSONObject("data");

			// Only createdAt and lastModAt are copied from meta; metaJSON and metaDataHelper stay
			// null on objects built by get or find.
			setMetaData(mbaasObject, meta);

			mbaasObject.setData(data);

			return mbaasObject;

		} catch (JSONException jsone) {
			throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
					jsone);
		}
    }

	/**
	 * Validation order: a null result or query gives MbaasSystemException, a blank bucket gives
	 * MbaasParamException, and a false hasNext gives a plain MbaasException wrapping
	 * NoSuchElementException.
	 */
	private static MbaasQuery getNextResultQuery(final MbaasObjectSearchResult searchResult) throws MbaasException {
        if ((searchResult == null)
                ||( searchResult.getMbaasQuery() == null)) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
            		new Exception("object search result is null."));
        }

        if (StringUtil.isNullOrBlank(searchResult.getBucketName())) {
            throw new MbaasParamException(
                    MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "bucketName"),
                    "bucketName");
        }

        if (!searchResult.hasNext()) {
            throw new MbaasException(new NoSuchElementException("Next list is not exist. Verify the list existance using mbaasObjectSearchResult.hasNext()"));
        }

        MbaasQuery mbaasQuery = searchResult.getMbaasQuery();

        // The new offset is offset plus limit; for example offset 20 with limit 10 becomes 30, and
        // offset 0 with limit 1 becomes 1.
        mbaasQuery.setOffset(searchResult.calcNextOffset());

        return mbaasQuery;
	}


    /**
     * Returns an empty string for a null query so findRequest can tell "no parameters" from a
     * built query string.
     */
    private static String getQueryParamStr(final MbaasQuery q) {
        String queryParamStr = "";

        if (q != null) {
            queryParamStr = q.buildQueryString();
        }
        return queryParamStr;
    }


    /**
     * Must run after parseResponse has set metaDataHelper, since it reads both dates from it.
     */
    private void parseMetaData() throws MbaasSystemException {

        // 作成日時と最終更新日時のフィールドに値をセット
        this.createAt = this.metaDataHelper.getCreatedAt();
        this.lastModAt = this.metaDataHelper.getLastModAt();

    }

    /**
     * Used after create and update: rejects a null or unparsable reply with SDK_ERROR, then
     * replaces objectId, metaJSON and dataJSON with the server's values and refreshes both dates.
     */
    private void parseResponse(final MbaasEnvironment.ERequestKind kind, final String respJSON) throws MbaasSystemException {

        //レスポンスがnullの場合
        if (respJSON == null) {
        	throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
        			new Exception("server response is null."));
        }

        JSONObject response = null;

        try {
            response = new JSONObject(respJSON);
        } catch (JSONException e) {
            throw new MbaasSystemException(
                    MbaasSystemException.Code.SDK_ERROR,
                    e);
        }


        try {
            // dataJSON is overwritten directly rather than through setData, so beforeDataJSON is
            // not touched here; update() sets it afterwards on success.
            JSONObject result = response.getJSONObject("result");
            this.objectId = result.getString("_id");
            this.metaJSON = result.getJSONObject("meta");
            this.dataJSON = result.getJSONObject("data");


            // メタデータのヘルパーを生成
            this.metaDataHelper = new MetaDataHelper(metaJSON);
        } catch (JSONException e) {
            throw new MbaasSystemException(
                    MbaasSystemException.Code.SDK_ERROR,
                    e);
        }

        // メタデータをメンバ変数にセット
        parseMetaData();
    }

    /**
     * 検索用JSONレスポンスをを解析します<br>
     *
     * @param bucketName
     *            バケット名
     * @param query
     *            MBaaSでのクエリ
     * @param searchResponse
     *            検索JSONレスポンス
     * @throws MbaasParamException
     *             Mbaas引数例外
     * @throws MbaasSystemException
     *             Mbaasシステム例外
     */
    private static MbaasObjectSearchResult parseSearchResponse(
            final String bucketName, MbaasQuery query, final String searchResponse)
            throws MbaasParamException, MbaasSystemException {

        JSONObject jsonObject;
        MbaasObjectSearchResult mbaasObjectSearchResult = null;

        // An empty or blank body is rejected the same as null, which also covers the empty string
        // findRequest returns when the URI cannot be built.
        if (StringUtil.isNullOrBlank(searchResponse)) {
            throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR,
            		new Exception("objectSearchResult response is null."));
        }

        //検索レスポンスからJSONObjectを作成するため
        try {
            jsonObject = new JSONObject(searchResponse);
        } catch (JSONException e) {
            throw new MbaasSystemException(
                    MbaasSystemException.Code.SDK_ERROR,
                    e);

        }

        //JSONObjectからJSONArrayを作成
        JSONArray jsonArray;
        boolean hasNext;
        try {
            // The reply must hold both a "result" array and a boolean "hasNext"; either one
            // missing fails the whole search with SDK_ERROR.
            jsonArray = jsonObject
                    .getJSONArray("result");
            hasNext = jsonObject
                    .getBoolean("hasNext");
        } catch (JSONException e) {
            throw new MbaasSystemException(
                    MbaasSystemException.Code.SDK_ERROR,
                    e);
        }


        mbaasObjectSearchResult = parseSearchResult(bucketName, query, jsonArray, hasNext);

        return mbaasObjectSearchResult;
    }

    /**
     * Builds one MbaasObject per array element; an empty array gives an empty list, and any
     * malformed element aborts the whole result instead of being skipped.
     */
    private static MbaasObjectSearchResult parseSearchResult(
            final String bucketName, MbaasQuery mbaasQuery,
            final JSONArray jsonArray, final boolean hasNext) throws MbaasParamException, MbaasSystemException {

        List<MbaasObject> mbaasObjectList = new ArrayList<MbaasObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                jsonObject = jsonArray.getJSONObject(i);

                String id = jsonObject.getString("_id");

                JSONObject meta = jsonObject.getJSONObject("meta");

                JSONObject data = jsonObject.getJSONObject("data");


                MbaasObject mbaasObject = new MbaasObject(bucketName, id);

                // On a freshly built object setData leaves beforeDataJSON null, because there was
                // no data before.
                mbaasObject.setData(data);
                setMetaData(mbaasObject, meta);

                mbaasObjectList.add(mbaasObject);
            } catch (JSONException e) {
                throw new MbaasSystemException(MbaasSystemException.Code.SDK_ERROR, e);
            }
        }

        MbaasObjectSearchResult msr = new MbaasObjectSearchResult(bucketName, mbaasQuery, mbaasObjectList, hasNext); //メンバリスト完成

        return msr;
    }

    /**
     * Reads both dates through MetaDataHelper and sets them through the package-private setters;
     * the meta JSON itself is not stored on the object.
     */
    private static void setMetaData(final MbaasObject mbaasObject, final JSONObject meta) throws MbaasSystemException {
        MetaDataHelper metaDataHelper = new MetaDataHelper(meta);

        Date createdAt = metaDataHelper.getCreatedAt();
        mbaasObject.setCreatedAt(createdAt);

        Date lastModAt = metaDataHelper.getLastModAt();
        mbaasObject.setLastModAt(lastModAt);
    }



    /**
     * Object指定のバケットを作成して、MBaaSにJSONを登録します。<br>
     * 非同期バージョンの呼び出しは以下。<br>
     * 非同期バージョンはcreate()をカプセル化します<br> <li>asyncCreate</li>
     *
     * @throws MbaasAuthException
     *             Mbaas認証例外
     * @throws MbaasParamException
     *             Mbaas引数例外
     * @throws MbaasSystemException
     *             Mbaasシステム例外
     *
     */
    public void create() throws MbaasAuthException, MbaasParamException, MbaasSystemException {

        /*
         * Disconnectedデバイスが認証されているかどうかのチェック
         */
        String deviceId = MbaasEnvironment.getDeviceId();
        if (StringUtil.isNullOrBlank(deviceId)) {

            // 未認証エラーを通知します。
            throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                    "application not authenticated.");
        }

        // An object whose data is null or serializes to exactly "{}" is rejected before any
        // request, so create never posts an empty body.
        if (this.dataJSON == null || "{}".equals(this.dataJSON.toString())) {
            // 登録objectの指定が正しいかチェック、無ければException発行
            throw new MbaasParamException(
                    MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "register object"),
                    "object");
        }

        // rawレスポンスの取得
        String responseJSON = objResource.postForJson(bucketName, this.dataJSON);

        // responseJSONからmetadataを抜き出し、作成日と最終更新日をセット
        parseResponse(MbaasEnvironment.ERequestKind.CREATE, responseJSON);

        // Reaching this point means parseResponse has set objectId, dataJSON and both dates from
        // the server reply, so the object can be updated or deleted next.
        MbaasLog.d(TAG, "create");
    }

    /**
     * Object指定のバケットから再度オブジェクトを削除します。<br>
     *
     * @throws MbaasAuthException
     *             Mbaas認証例外
     * @throws MbaasParamException
     *             Mbaas引数例外
     * @throws MbaasStateException
     *             Mbaas状態例外
     */
    public void delete() throws MbaasAuthException, MbaasParamException, MbaasStateException {
        /*
         * Disconnectedデバイスが認証されているかどうかのチェック
         */
        String deviceId = MbaasEnvironment.getDeviceId();
        if (StringUtil.isNullOrBlank(deviceId)) {

            // 未認証エラーを通知します。
            throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                    "application not authenticated.");
        }

        // Delete needs an id, so an object that was never created or fetched fails here.
        if (StringUtil.isNullOrBlank(this.objectId)) {
            throw new MbaasParamException(
                    MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "objectId"),
                    "objectId");
        }

        String strLastModAt = null;

        // The last-modified date is sent as the x-last-modified header for a version check; an
        // IllegalArgumentException from formatting it, such as for an object with no known date,
        // is reported as MbaasStateException CONFLICTED.
        try {
            strLastModAt = DateUtil.dateToStr(getLastModAt());
        } catch (IllegalArgumentException e) {
            throw new MbaasStateException(e, MbaasStateException.Code.CONFLICTED);
        }
        // delete

        objResource.deleteRequest(bucketName, objectId, strLastModAt);
    }

    /**
     * 非同期バージョンdelete操作。以下のメソッドのdeleteラッパーです。<br>
     * <li>asyncDelete</li>
     *
     * @param mbaasObjectCallback
     *            MbaasObjectコールバック
     */
    public void asyncDelete(final IMbaasCallback<MbaasObject> mbaasObjectCallback)
    {
        // The callback is kept in a shared field and read only when the task finishes, so a later
        // async call on the same object replaces it for any task still running; the same holds for
        // asyncUpdate and asyncCreate.
        this.mbaasObjectCallback = mbaasObjectCallback;

        new DeleteObjectTask().execute();
    }

    /**
     * 非同期バージョンupdate操作。以下のメソッドのupdateラッパーです。<br>
     * <li>asyncUpdate</li>
     *
     * @param mbaasObjectCallback
     *            MbaasObjectコールバック
     */
    public void asyncUpdate(final IMbaasCallback<MbaasObject> mbaasObjectCallback) {
        this.mbaasObjectCallback = mbaasObjectCallback;

        new UpdateObjectTask().execute();
    }

    /**
    *
    * 非同期バージョンcreate操作。以下のメソッドのcreateラッパーです。<br>
    * <li>asyncCreate</li>
    *
    * @param mbaasObjectCallback
    *            MbaasObjectコールバック
    */
    public void asyncCreate(final IMbaasCallback<MbaasObject> mbaasObjectCallback) {
        this.mbaasObjectCallback = mbaasObjectCallback;

        new CreateObjectTask().execute();
    }

    /**
     * dataJSONを取得します。<br>
     * @return dataJSON
     */
    public JSONObject getData() {
        return dataJSON;
    }

    /**
     * 作成日をgetします。<br>
     * @return 作成日
     */
    public Date getCreatedAt() {
        return createAt;
    }

    /**
     * 最終更新日をgetします。<br>
     * @return 最終更新日<br>
     */
    public Date getLastModAt() {
        return lastModAt;
    }

    /**
     * objectId<br>
     * を描写します。<br>
     * @return objectID オブジェクトID<br>
     */
    public String getId() {
        return objectId;
    }

    /**
     * dataJSONを設定します。<br>
     * @param dataJSON JSONオブジェクト
     */
    public void setData(final JSONObject dataJSON) {
        // Keeps the previous data so a failed update() can restore it; after two setData calls
        // without an update, only the most recent previous value is kept.
        beforeDataJSON = this.dataJSON;
        this.dataJSON = dataJSON;
    }

    /**
     * 作成日をセットします。<br>
     * @param createdAt 作成日
     */
    void setCreatedAt(final Date createdAt) {
        this.createAt = createdAt;
    }

    /**
     * 最終更新日をセットします。<br>
     * @param lastModAt 最終更新日
     */
    void setLastModAt(final Date lastModAt) {
        this.lastModAt = lastModAt;
    }

    /**
     * Object指定のバケットを更新して、MBaaSにJSONを更新します。<br>
     * 非同期バージョンの呼び出しは以下。<br>
     * 非同期バージョンはupdate()をカプセル化します<br> <li>asyncUpdate</li>
     *
     * @throws MbaasAuthException
     *             Mbaas認証例外
     * @throws MbaasParamException
     *             Mbaas引数例外
     * @throws MbaasSystemException
     *             Mbaasシステム例外
     * @throws MbaasStateException
     *             Mbaas状態例外
     *
     */
    public void update() throws MbaasAuthException, MbaasParamException, MbaasStateException, MbaasSystemException {
        /*
         * Disconnectedデバイスが認証されているかどうかのチェック
         */
        String deviceId = MbaasEnvironment.getDeviceId();
        if (StringUtil.isNullOrBlank(deviceId)) {
            // 未認証エラーを通知します。
            throw new MbaasAuthException(MbaasAuthException.Code.APPLICATION_NOT_AUTHENTICATED,
                    "application not authenticated.");
        }

        /* objectidがnull もしくは空文字 */
        if (StringUtil.isNullOrBlank(objectId)) {
            throw new MbaasParamException(
                    MbaasParamException.Code.BLANK,
            String.format("%s is required.", "objectId"),
                    "objectId");
        }

        /* dataJSONがnull もしくは 空のjsonの場合 */
        if ((this.dataJSON == null) || ("{}".equals(this.dataJSON.toString()))) {
            // 更新objectの指定が正しいかチェック、無ければException発行
            throw new MbaasParamException(
                    MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "update object"),
                    "object");
        }

        String strLastModAt = null;

        // Like delete, update sends the last known modification date for the server's version
        // check and maps a formatting failure to CONFLICTED.
        try {
            strLastModAt = DateUtil.dateToStr(getLastModAt());
        } catch (IllegalArgumentException e) {
            throw new MbaasStateException(e, MbaasStateException.Code.CONFLICTED);
        }

        // parseResponse inside this try can also throw, so a bad reply undoes the local change
        // just like a failed request.
        try {
            String responseJSON = objResource.putRequest(bucketName,
                        objectId, strLastModAt, this.dataJSON);

            // responseJSONがnullで無い場合、成功である。
            parseResponse(MbaasEnvironment.ERequestKind.UPDATE, responseJSON);

            // After success the server's data becomes the restore point for the next update.
            this.beforeDataJSON = this.dataJSON;

        } catch (MbaasException mbaase) {
            // Rolls back to the data held before the last setData; for example, if data was A and
            // setData(B) was called, a failed update leaves the data as A again before the
            // exception is rethrown.
            this.dataJSON = this.beforeDataJSON;
            throw mbaase;
        }
    }

    /**
     * バケット名とオブジェクトIDを指定してMbaasObjectを生成します。<br>
     *
     * @param bucketName
     *            バケット名
     * @param objectId
     *            オブジェクトID
     *
     * @throws MbaasParamException
     *             Mbaas引数例外
     */
    MbaasObject(final String bucketName, final String objectId) throws MbaasParamException {

        // バケットの指定が正しいかチェック、無ければException発行
        if (StringUtil.isNullOrBlank(bucketName)) {
            // Every construction path runs these bucket checks, so any MbaasObject instance always
            // has a non-blank alphanumeric bucket name.
            throw new MbaasParamException(
                    MbaasParamException.Code.BLANK,
                    String.format("%s is required.", "bucketName"),
                    "bucketName");
        } else if (!StringUtil.isValidAlphanumeric(bucketName,
                bucketName.length())) {
            throw new MbaasParamException(
                    MbaasParamException.Code.CHARACTER_TYPE_NOT_SUPPORTED,
                    String.format("%s is invalid format.",
                            "bucketName"),
                "bucketName");
        }

        // objectId may be null here; create() and get/find replies are what give it a value.
        this.objResource = new MbaasObjectResource();
        this.bucketName = bucketName;
        this.objectId = objectId;
        MbaasLog.d(TAG, "MbaasObject");
    }

    /**
     * Objectを削除する非同期クラスです。<br>
     *
     */
    private class DeleteObjectTask extends AsyncTask<Void, Void, Void> {

        /** 例外 */
        private MbaasException exceptionToBeThrown;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Calls the outer object's delete(); the exception is stored for onPostExecute
                // because doInBackground cannot throw checked exceptions.
                delete();
            } catch (MbaasException mbaase) {
                exceptionToBeThrown = mbaase;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A successful delete passes this same MbaasObject to the callback, whose fields are
            // left as they were before the delete.
            if (mbaasObjectCallback != null) {
                if (exceptionToBeThrown != null)
                    mbaasObjectCallback.onComplete(null, exceptionToBeThrown);
                else
                    mbaasObjectCallback.onComplete(MbaasObject.this, null);
            }
            MbaasLog.d(TAG, "onPostExecute");
        }
    }

    /**
     * Objectを更新する非同期クラスです。<br>
     */
    private class UpdateObjectTask extends AsyncTask<Void, Void, Void> {

        /** 例外 */
        private MbaasException exceptionToBeThrown;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Runs update() on the background thread; on failure update() has already restored
                // the previous data before the exception is stored here.
                update();
            } catch (MbaasException e) {
                exceptionToBeThrown = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mbaasObjectCallback != null) {
                if (exceptionToBeThrown != null)
                    mbaasObjectCallback.onComplete(null, exceptionToBeThrown);
                else
                    mbaasObjectCallback.onComplete(MbaasObject.this, null);
            }

            MbaasLog.d(TAG, "onPostExecute");
        }
    }

    /**
     * Objectを登録する非同期クラスです。<br>
     */
    private class CreateObjectTask extends AsyncTask<Void, Void, Void> {

        /** 例外 */
        private MbaasException exceptionToBeThrown;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Runs create() on the background thread; on success the object passed to the
                // callback already carries the server's id and dates.
                create();
            } catch (MbaasException e) {
                exceptionToBeThrown = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mbaasObjectCallback != null) {
                if (exceptionToBeThrown != null)
                    mbaasObjectCallback.onComplete(null, exceptionToBeThrown);
                else
                    mbaasObjectCallback.onComplete(MbaasObject.this, null);
            }

            MbaasLog.d(TAG, "onPostExecute");
        }
    }

    /**
     * Find<br>
     * を司る非同期クラスです。 <br>
     *
     */
    private class FindObjectTask extends AsyncTask<Object, Void, MbaasObjectSearchResult> {

        /** 例外 */
        private MbaasException exceptionToBeThrown;

        /** コールバック */
        IMbaasCallback<MbaasObjectSearchResult> callback;

        @Override
        protected MbaasObjectSearchResult doInBackground(Object... params) {
            MbaasObjectSearchResult searchResult = null;

            // The callback travels in params and is saved to a field in doInBackground, so
            // onPostExecute can use it after the background work finishes.
            String bucketName = (String) params[0];
            MbaasQuery query = (MbaasQuery) params[1];
            this.callback = (IMbaasCallback<MbaasObjectSearchResult>) params[2];

            try {
                searchResult = find(bucketName, query);
            } catch (MbaasException mbaase) {
                exceptionToBeThrown = mbaase;
            }

            return searchResult;
        }

        @Override
        protected void onPostExecute(MbaasObjectSearchResult searchResult) {

            // Either the search result or the exception is passed, never both; a null callback
            // silently drops the outcome.
            if (callback != null) {
                if (exceptionToBeThrown != null)
                    callback.onComplete(null, exceptionToBeThrown);
                else
                    callback.onComplete(searchResult, null);
            }
        }
    }
}
