/*
 * Base class for the SDK's HTTP calls. execute stops at once when privacy control is denied;
 * otherwise it has the subclass fetch a value with loadData and then store it with saveData.
 * Subclasses fetch through the GET and POST helpers. These open a connection with a built
 * User-Agent and timeouts, let the onRequest and onResponse hooks work on the connection, read the
 * body only for status 200, and turn the JSON envelope into its "result" object or an
 * ApiErrorException. Each request opens its own connection and disconnects it once the body is
 * read or a write fails.
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.ConfigUtil;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.exception.ApiErrorException;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<T> {

	/** コンテキスト */
	protected Context		context;

	/** コンストラクタ */
	public ApiRequest(Context context){
		this.context = context;
	}

	/**
	 * Apiデータを読み込み
	 * @return T型のデータ
	 * @throws IOException 通信エラー
	 */
	public T execute() throws IOException{

		// The privacy check comes first, so no request is sent and nothing is saved once the user
		// has denied it.
		if (PopinfoStorage.isPrivacyControlDenied(context)) {
			throw new SdkException("Privacy Control Denied");
		}

		T result = loadData(context);

		// saveData runs only after loadData returned without throwing, and the result is returned
		// even when the default saveData stores nothing.
		saveData(context, result);

		return result;
	}

	/**
	 * Apiデータを読み込み
	 * @param context コンテキスト
	 * @return T型のデータ
	 * @throws IOException 通信エラー
	 */
	protected abstract T loadData(Context context) throws IOException;

	/**
	 * Apiデータを保存
	 * @param context コンテキスト
	 * @param loadedResponse ApiRequestで読み込んだデータ
	 * @throws SdkException SDK独自エラー
	 */
	protected void saveData(Context context, T loadedResponse) throws SdkException {
	}

	/**
	 * GET通信and、JSONを帰す
	 */
	public JSONObject getJson(String url) throws IOException {
		return getJsonWithTimeout(url ,DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	/**
	 * POST通信、JSONで帰す
	 */
	public JSONObject postJson(String url, JSONObject params) throws IOException {
		return postJsonWithTimeout(url ,params, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}
	/**
	 * GET通信、JSONで帰す
	 */
	public JSONObject getJsonWithTimeout(String url, int connectTimeout, int readTimeout) throws IOException {

		// getTextWithTimeout already rejects a null body, so here only a missing "result" object
		// needs checking.
		String text = getTextWithTimeout(url, connectTimeout, readTimeout);

		JSONObject json = parseResult(text);
		if (json == null)
		{
			throw new SdkException("Api response does not contain result");
		}

		return json;
	}

	/**
	 * POST通信、JSONで帰す
	 */
	public JSONObject postJsonWithTimeout(String url, JSONObject params, int connectTimeout, int readTimeout) throws IOException {

		// Unlike the GET path, a missing "result" is returned here as null; postJsonChecked is the
		// variant that rejects it.
		String text = httpPost(url, params, connectTimeout, readTimeout);

		return parseResult(text);
	}
	/**
	 * POST通信、JSONで帰す
	 */
	public JSONObject postJsonDefault(String url, JSONObject params) throws IOException {

		return postJsonChecked(url,params, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}
	public JSONObject postJsonChecked(String url, JSONObject params, int connectTimeout, int readTimeout) throws IOException {

		JSONObject json = postJsonWithTimeout(url, params, connectTimeout, readTimeout);
		if (json == null)
		{
			throw new SdkException("Api response does not contain result");
		}

		return json;
	}
	/**
	 * GET通信、テキストを返す
	 */
	public String getText(String url) throws IOException {
		return getTextWithTimeout(url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	/**
	 * GET通信、テキストを返す
	 */
	public String getTextWithTimeout(String url, int connectTimeout, int readTimeout) throws IOException {

		String text = httpGet(url, connectTimeout, readTimeout);

		if (text == null)
		{
			throw new SdkException("Api response does not contain result");
		}
		return text;
	}

	private String httpGet(String url, int timeout_connect, int timeout_read) throws IOException {
		PLog.d("GET: " + url);
		HttpURLConnection conn = openConnection2(url, timeout_connect, timeout_read);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Content-Type", "application/json");

		// The hook runs after the method and headers are set but before connect, so subclasses can
		// still add request headers; only GET requests call it.
		onRequest(conn);

		conn.setDoOutput(false);

		conn.connect();

		return readBody(conn);
	}

	protected void onRequest(HttpURLConnection conn) {
	}

	private String httpPost(String url, JSONObject params,int timeout_connect, int timeout_read) throws IOException {
		PLog.d("POST: " + url);
		HttpURLConnection conn = openConnection2(url, timeout_connect, timeout_read);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json");

		conn.setDoOutput(true);

		try {
			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

			try {
				if (params != null) {
					PLog.v("params: " + params.toString());
					writer.write(params.toString());
				}
			} finally {
				// Closing the writer flushes the JSON through the buffered stream before the
				// response is read; a null params sends an empty body.
				writer.close();
			}
			os.close();
		} catch (IOException e) {
			// On a write failure the connection is released here, because readBody, which normally
			// disconnects, is never reached.
			conn.disconnect();
			throw e;
		}

		return readBody(conn);
	}

	private String readBody(HttpURLConnection conn) throws IOException {

		StringBuilder result = new StringBuilder();
		try{
			// レスポンスコード取得
			int res = conn.getResponseCode();
			// Any status other than 200, including 304 Not Modified from a conditional request,
			// ends the call with an SdkException.
			if (res != HttpURLConnection.HTTP_OK) {
				throw new SdkException("Error StatusCode:" + res);
			}

			// onResponse sees the connection only for successful responses, before the body is
			// read.
			onResponse(conn);

			// 読み込み
			BufferedInputStream in = null;
			in = new BufferedInputStream(conn.getInputStream());

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			// readLine drops line terminators, so a multi-line body is joined into one string
			// without breaks.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}

			String ret = result.toString();
			ret = ret.replace("\\r\\n","\\n");
			// Only the first 256 characters go to the verbose log; for example, a 1000-character
			// body logs characters 0 to 255.
			if( ret.length() > 256){
				PLog.v("response"+ret.substring(0,256));
			}else{
				PLog.v("response"+ret);
			}
			return ret;
		}finally {
			// Disconnect runs both on success and on every exception thrown while reading.
			conn.disconnect();
		}
	}

	protected void onResponse(HttpURLConnection conn) {

	}

	private JSONObject parseResult(String text) throws ApiErrorException, SdkException {
		try {
			JSONObject json = new JSONObject(text);

			// A non-OK status becomes an ApiErrorException carrying the server code and a message
			// in the device language. For example, with language ja and error {"ja":"","en":"Bad
			// id"}, optString yields an empty string, so the en text is used.
			if (!json.getString("status").equals("OK")) {

				JSONObject e = json.getJSONObject("result");
				String code = e.getString("ecode");

				String localeStr = Locale.getDefault().getLanguage();
				String errorMessage = e.getJSONObject("error").optString(localeStr);

				if (errorMessage.length() == 0) {
					errorMessage = e.getJSONObject("error").getString("en");
				}
				throw new ApiErrorException(code, code + " " + errorMessage);
			}

			// For status OK the "result" object is returned, or null when the envelope has none.
			return json.optJSONObject("result");

		} catch (JSONException ex) {
			// Malformed JSON, or a missing status, ecode or en message, comes out as an
			// SdkException.
			throw new SdkException(ex);
		}

	}

	/** 通信のタイムアウト */
	private static final int DEFAULT_TIMEOUT = 20 * 1000;


	private HttpURLConnection openConnection2(String urlString, int timeout_connect, int timeout_read
	) throws IOException {

		URL url = new URL(urlString);

		String ua = buildUserAgent();

		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		conn.setRequestProperty("User-Agent", ua);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setConnectTimeout(timeout_connect);
		conn.setReadTimeout(timeout_read);
		// Caching is disabled so each call reaches the server.
		conn.setUseCaches(false);

		return conn;
	}

	private String buildUserAgent(){

		String app = context.getPackageName();

		// Package names longer than 32 characters are cut to their first 32.
		if(app.length()>32){
			app =app.substring(0,32);
		}
		String appVer = ConfigUtil.getAppVersion(context);

		String sdkVer = Popinfo.getVersionName();
		String model = PopinfoStorage.getString(context, "popinfo_model");
		String osVer = PopinfoStorage.getString(context, "popinfo_os_version");

		// Builds package/appVersion, then the SDK version in parentheses, then
		// model;Android/osVersion, taking model and OS version from values cached in
		// PopinfoStorage.
		return String.format("%s/%s (popinfo SDK Android/%s) %s;Android/%s" ,app,appVer,sdkVer,model,osVer);
	}

	protected String currentTimestamp(){
		// Formats the current time in the Asia/Tokyo zone, whatever zone the device uses.
		return DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))).toString();
	}
}
