/*
 * Runs one device-attribute submission per call. Manifest meta-data supplies the base URL, the
 * stub flag and the timeout; a key is then fetched by HTTP GET, device attributes are gathered
 * into the collector's info object on the main thread, and Gson turns them into JSON for an HTTP
 * POST. The network requests run on a Default-dispatcher scope, and a main-looper timer bounds the
 * whole run. Results, errors, the timeout and coroutine exceptions all end in callCallbacks, which
 * cancels the timer and notifies each registered callback at most once. A run starts only through
 * the public sendTerminalAttributeInfo overloads, which store the callback and the new-member flag
 * first.
 */
package jp.co.almetia.mobile.sdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.webkit.WebView
import androidx.annotation.Keep
import app.device.collect.CollectorExceptionHandler
import app.device.collect.DeviceAttributeInformationCollector
import app.device.util.StreamReader
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("unused")
@Keep // for obfuscation
class BehaviorDetection(
    private val context: Context,
    private val siteCd: String,
) {
    @Keep // for obfuscation
    interface BehaviorDetectionCallback {
        /**
         * Receives the key held when the run ended and the final error code; the key is empty if
         * none was fetched, and Ok means no error was recorded.
         */
        fun sendTerminalAttributeInfoFinish(fpKey: String, errorCode: ErrorCode)
    }

    private val TAG = this::class.java.simpleName
    /**
     * Shared outcome of the current run. It is reset to Ok at each start and written by getParams,
     * the timer, both network coroutines and the two exception handlers, so the last write before
     * callCallbacks is what callers see.
     */
    internal var errorCode = ErrorCode.Ok

    /**
     * Main-looper handler that runs the timeout; callCallbacks removes the pending runnable
     * through it.
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Non-null only while the timeout is still pending; postTerminalAttributeInfo reads it under
     * the same lock as callCallbacks to decide whether to post again.
     */
    private var timerRunnable: Runnable? = null

    /**
     * Gson form of the last collected info, empty until the first collection; it is both the POST
     * body and what getDevInfoJson returns.
     */
    private var devInfoJson = ""

    private var baseURL: String? = null
    /**
     * Nullable so that a missing BD_USE_STUB entry can be told apart from an explicit false.
     */
    private var useStub: Boolean? = null

    private val apiUtils = StreamReader()

    /**
     * Key reported in stub mode in place of a fetched one.
     */
    private val fpKeyStub = "0123456789"

    private var forNewMember = false
    /**
     * Defaults to 20000 ms; getParams replaces it with a positive BD_TIMEOUT, and the new value
     * stays for later runs on this instance.
     */
    private var timeoutInMillis: Long = 20 * 1000

    /**
     * Lambda form of the result callback; like the interface form it is set by a public overload
     * and cleared after its single invocation.
     */
    private var callbackHandler: ((String, ErrorCode) -> Unit)? = null
    private var callback: BehaviorDetectionCallback? = null

    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the scope, so later
     * launches still run.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + job)

    @Keep // for obfuscation
    enum class ErrorCode {
        Ok, // 正常完了
        Network, // ネットワークエラー
        IllegalUrl, // URL不正
        IllegalDomain, // ドメイン不正
        JsonParseError, // JSONパースエラー
        PostDeviceInfoError, // 端末情報送信エラー
        BaseUrlNotFound, // ベースURLが見つからない
        UseStubNotFound, // BD_USE_STUB指定無し
        Unknown, // それ以外
    }
    /**
     * Empty until a key is fetched or the stub is set; it is not cleared when a new run starts.
     */
    private var fpKey: String = ""

    /**
     * Reads this app's own manifest meta-data and returns true only when both BD_BASE_URL and
     * BD_USE_STUB are present; on false, errorCode holds the reason.
     */
    private fun getParams(): Boolean {
        try {
            val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle: Bundle? = applicationInfo.metaData

            // takeIf keeps a missing key null instead of letting getBoolean default it to false,
            // so the missing entry fails validation below.
            useStub = bundle?.takeIf { it.containsKey("BD_USE_STUB") }?.getBoolean("BD_USE_STUB")
            baseURL = bundle?.getString("BD_BASE_URL")

            // getInt yields 0 for a missing BD_TIMEOUT, and 0 leaves the current timeout in place.
            val timeout: Int = bundle?.getInt("BD_TIMEOUT") ?: 0

            // The base URL is checked first, so when both entries are missing the code is
            // BaseUrlNotFound.
            val valid = when {
                // BD_BASE_URL not found in AndroidManifest.xml
                baseURL == null -> {
                    errorCode = ErrorCode.BaseUrlNotFound
                    false
                }
                // BD_USE_STUB not found in AndroidManifest.xml
                useStub == null -> {
                    errorCode = ErrorCode.UseStubNotFound
                    false
                }
                else -> true
            }

            // The value is taken as milliseconds: BD_TIMEOUT 5000 gives a 5-second timeout, while
            // 0 or a negative value is ignored.
            if (valid && timeout > 0) {
                timeoutInMillis = timeout.toLong()
            }

            return valid
        } catch (e: PackageManager.NameNotFoundException) {
            errorCode = ErrorCode.Unknown
            return false
        }
    }

    /**
     * Runs on the main thread, which the WebView below needs. It fills the collector's info field
     * by field and then launches the advertising-id step in the collector's own scope.
     */
    private fun startToCollect() {
        val collector = DeviceAttributeInformationCollector(context, siteCd, fpKey, forNewMember)

        // Assigned before any field is filled; when the collector passes its object here, it
        // becomes devInfoJson and the POST starts.
        collector.onCollected = {
            devInfoJson = Gson().toJson(it)

            postTerminalAttributeInfo()
        }

        // デバイス属性情報取得処理
        val info = collector.info
        // The Z pattern prints the zone offset without a colon, for example +0900.
        info.time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Date())
        info.devCate = "A"
        info.fpKey = collector.fpKey

        // IPv4アドレス(除外アドレス以外を空白区切りで連結)
        var ipAddr = ""
        // Joins every IPv4 address on every interface, except the collector's two ignored ones,
        // with single spaces and no leading space; if getNetworkInterfaces throws, the value stays
        // empty.
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            if (networkInterfaces != null) {
                while (networkInterfaces.hasMoreElements()) {
                    val network = networkInterfaces.nextElement()
                    val addresses = network.inetAddresses
                    while (addresses.hasMoreElements()) {
                        val address = addresses.nextElement()
                        if (address is Inet4Address &&
                            address.hostAddress != collector.firstIgnoredAddress &&
                            address.hostAddress != collector.secondIgnoredAddress
                        ) {
                            if (ipAddr.isNotEmpty()) {
                                ipAddr += " "
                            }
                            ipAddr += address.hostAddress
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        info.ipAddr = ipAddr

        // 端末ID(未保存なら生成して保存)
        val preferences = collector.preferences
        // The ID is created once and stored under the collector's preference key, so later runs
        // send the same value until that entry is removed.
        var deviceId = preferences.sharedPreferences.getString(preferences.key, "") ?: ""
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString()
            val editor = preferences.sharedPreferences.edit()
            editor.putString(preferences.key, deviceId)
            // apply writes to disk in the background, but the new value is already visible to the
            // next getString.
            editor.apply()
        }
        info.deviceId = deviceId

        // New-member runs report a separate page id.
        info.pageId = if (collector.forNewMember) collector.newMemberPageId else collector.pageId
        info.siteCd = collector.siteCd
        // A WebView is created only to read its default user agent string.
        info.userAgent = WebView(collector.context).settings.userAgentString
        info.acceptLanguage = Locale.getDefault().toString()
        info.systemLanguage = Locale.getDefault().language
        info.timezone = TimeZone.getDefault().id
        info.platform = "Android"

        val displayMetrics = collector.context.resources?.displayMetrics
        // Device density as text, or "0.0" when resources are unavailable.
        info.scale = displayMetrics?.density?.toString() ?: "0.0"

        // 画面幅
        info.screenWidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowManager = collector.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            windowManager?.let { it.currentWindowMetrics.bounds.width().toString() } ?: "0.0"
        } else {
            val metrics = collector.context.resources.displayMetrics
            val windowManager = collector.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            windowManager?.defaultDisplay?.getMetrics(metrics)
            metrics.widthPixels.toString()
        }

        // 画面高さ
        var screenHeight = "0.0"
        // The same version split as the width; screenHeight keeps "0.0" unless a WindowManager is
        // available and, before R, display metrics too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (collector.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.let {
                screenHeight = it.currentWindowMetrics.bounds.height().toString()
            }
        } else {
            val metrics = collector.context.resources?.displayMetrics
            if (metrics != null) {
                (collector.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.let {
                    it.defaultDisplay?.getMetrics(metrics)
                    screenHeight = metrics.heightPixels.toString()
                }
            }
        }
        info.screenHeight = screenHeight

        info.brand = Build.MANUFACTURER
        info.model = Build.MODEL
        info.osVersion = Build.VERSION.RELEASE
        info.kernelVersion = System.getProperty("os.version") ?: ""
        info.keyboard = Settings.Secure.getString(
            collector.context.contentResolver,
            Settings.Secure.DEFAULT_INPUT_METHOD
        ) ?: ""

        val telephonyManager = collector.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Empty when the telephony service is unavailable.
        info.carrierName = telephonyManager?.networkOperatorName ?: ""

        // いずれかのパスが存在すればroot化端末とみなす
        info.root = if (collector.rootCheckPaths.any { File(it).exists() }) 1 else 0

        info.packageName = collector.context.packageName
        info.version = collector.context.packageManager
            .getPackageInfo(collector.context.packageName, 0).versionName ?: ""
        // Left empty here. collectAdvertisingId runs afterwards under CollectorExceptionHandler,
        // so its failures go to that handler rather than to this class's handlers.
        info.advertisingId = ""

        collector.scope.launch(CollectorExceptionHandler(collector)) {
            collector.collectAdvertisingId()
        }
    }

    /**
     * Sends a GET to baseURL + FP_KEY_API_PATH. The two strings are joined without a separator, so
     * the base URL must end with a slash. Any exception, including one thrown by startToCollect on
     * Main, goes to GetFpKeyExceptionHandler.
     */
    private fun getFpKey() {
        scope.launch(GetFpKeyExceptionHandler(this)) {
            baseURL?.let {
                val urlStr = it + FP_KEY_API_PATH

                var responseBody: String? = null // レスポンスBody

                val url = URL(urlStr)
                val urlConnection = url.openConnection() as? HttpURLConnection

                urlConnection?.let {
                    try {
                        // タイムアウト設定
                        it.connectTimeout = 20 * 1000
                        it.readTimeout = 20 * 1000

                        // リクエストメソッド
                        it.requestMethod = "GET"
                        it.useCaches = false

                        // 接続実行。ヘッダ情報が取得可能
                        it.connect()

                        // HTTPレスポンスコード
                        val status = it.responseCode
                        // A non-2xx status leaves responseBody null, which is reported below as
                        // Network.
                        if (status in 200..299) {
                            // レスポンスBody
                            it.inputStream?.let { res ->
                                responseBody = apiUtils.readString(res, 1000)
                            }
                        }
                    } finally {
                        // コネクションを切断
                        try { it.inputStream?.close() } catch (e: IOException) { }
                        it.disconnect()
                    }
                }

                responseBody?.let {
                    val model = Gson().fromJson(it, FpKeyModel::class.java)

                    fpKey = model.fpKey

                    // UIスレッドで次処理実行
                    withContext(Dispatchers.Main) {
                        // Switches to Main because collection builds a WebView; the coroutine
                        // resumes once startToCollect returns.
                        startToCollect()
                    }
                } ?: run {
                    // Network here covers both a non-2xx status and a missing body.
                    errorCode = ErrorCode.Network
                    callCallbacks()
                }

            } ?: run {
                errorCode = ErrorCode.BaseUrlNotFound
                callCallbacks()
            }
        }
    }

    /**
     * Stub mode skips both requests and all collection. After 500 ms the run ends with the stub
     * key and errorCode Ok, unless the timer has already ended it.
     */
    private fun getFpKeyStub() {
        fpKey = fpKeyStub
        Handler(Looper.getMainLooper()).postDelayed(this::startToCollectStub, 500)
    }

    /**
     * Sends devInfoJson to baseURL + DEVICE_ATTRIBUTE_INFO_API_PATH. An exception goes to
     * PostExceptionHandler, which ends the run instead of posting again.
     */
    private fun postTerminalAttributeInfo() {
        scope.launch(PostExceptionHandler(this)) {
            baseURL?.let {
                val jsonString = devInfoJson
                val urlStr = it + DEVICE_ATTRIBUTE_INFO_API_PATH

                var responseBody: String? = null // レスポンスBody

                val url = URL(urlStr)
                val urlConnection = url.openConnection() as? HttpURLConnection

                urlConnection?.let {
                    try {
                        // タイムアウト設定
                        it.connectTimeout = 20 * 1000
                        it.readTimeout = 20 * 1000

                        // リクエストメソッド
                        it.requestMethod = "POST"
                        // ヘッダーの設定(複数設定可能)
                        it.setRequestProperty("Content-Type", "application/JSON; charset=utf-8")
                        it.useCaches = false

                        // 送信テキストがある場合はOutputStreamを取得
                        it.doOutput = true
                        it.doInput = true

                        // Closing the autoflushing UTF-8 PrintStream also closes the connection's
                        // output stream before the response code is read.
                        it.outputStream.let { out ->
                            val writeOut: PrintStream = PrintStream(out, true, "UTF-8")
                            writeOut.print(jsonString) // 送信テキスト
                            writeOut.close() // 出力ストリームを閉じる
                        }

                        // HTTPレスポンスコード
                        val status = it.responseCode
                        if (status in 200..299) {
                            // レスポンスBody
                            it.inputStream?.let { res ->
                                responseBody = apiUtils.readString(res, 1000)
                            }
                        }

                    } finally {
                        // コネクションを切断
                        try { it.inputStream?.close() } catch (e: IOException) { }
                        it.disconnect()
                    }
                }

                responseBody?.let {
                    val apiResult: ApiResultModel = Gson().fromJson(it, ApiResultModel::class.java)
                    // Only the exact result "NG" marks a failure; any other value keeps the
                    // current errorCode.
                    if (apiResult.result == "NG") {
                        errorCode = ErrorCode.PostDeviceInfoError
                    }
                    callCallbacks()
                } ?: run {
                    // With no 2xx body, the same JSON is posted again until the timer ends the
                    // run through callCallbacks.
                    if (synchronized(this@BehaviorDetection) { timerRunnable != null }) postTerminalAttributeInfo() //リトライ
                }
            } ?: run {
                errorCode = ErrorCode.BaseUrlNotFound
                callCallbacks()
            }
        }
    }

    // 端末情報送信処理
    private fun sendTerminalAttributeInfo() {
        // Reset so that an error from an earlier run does not carry into this one.
        errorCode = ErrorCode.Ok
        // This check runs before the timer is set, so on a configuration error the callbacks run
        // at once on the caller's thread.
        if (!getParams()) {
            callCallbacks()
            return
        }

        // The timer starts before either path, so the stub delay and both requests count against
        // timeoutInMillis.
        setTimer()

        if (useStub == true) getFpKeyStub()
        else getFpKey()
    }

    /**
     * When the timeout runs first, it reports Network on the main looper.
     */
    private fun setTimer() {
        timerRunnable = Runnable {
            // タイムアウト
            errorCode = ErrorCode.Network
            callCallbacks()
        }
        handler.postDelayed(timerRunnable as Runnable, timeoutInMillis)
    }

    /**
     * Launched on the scope, so in stub mode the callbacks run on a Default worker, not the main
     * thread.
     */
    private fun startToCollectStub() {
        scope.launch {
            callCallbacks()
        }
    }

    /**
     * Synchronized so that the timer, the network coroutines and the exception handlers cannot
     * notify at the same moment. Each callback is nulled after use, so only the first call
     * delivers a result and later calls find nothing to invoke.
     */
    @Synchronized
    internal fun callCallbacks() {
        timerRunnable?.let {
            handler.removeCallbacks(it)
            timerRunnable = null
        }

        callbackHandler?.let {
            // Callbacks run on the thread that called callCallbacks: main for the timeout, a
            // Default worker for network and stub results.
            it.invoke(fpKey, errorCode)
            callbackHandler = null
        }

        callback?.let {
            it.sendTerminalAttributeInfoFinish(fpKey, errorCode)
            callback = null
        }
    }

    /*
        Public functions
     */

    fun getDevInfoJson(): String {
        // Empty until a collection finishes; it keeps the last payload after the run ends.
        return devInfoJson
    }

    // 端末属性情報登録リクエスト処理
    fun sendTerminalAttributeInfo(callback: BehaviorDetectionCallback) {
        // The overloads differ only in callback form and in the new-member flag, which selects the
        // page id during collection.
        this.callback = callback
        forNewMember = false
        sendTerminalAttributeInfo()
    }


    /**
     * A null lambda still starts a run; only an interface callback left from an earlier call would
     * then be notified.
     */
    fun sendTerminalAttributeInfo(callback: ((String, ErrorCode) -> Unit)?) {
        this.callbackHandler = callback
        forNewMember = false
        sendTerminalAttributeInfo()
    }

    fun sendTerminalAttributeInfoForNewMember(callback: BehaviorDetectionCallback) {
        this.callback = callback
        forNewMember = true
        sendTerminalAttributeInfo()
    }

    fun sendTerminalAttributeInfoForNewMember(callback: ((String, ErrorCode) -> Unit)?) {
        this.callbackHandler = callback
        forNewMember = true
        sendTerminalAttributeInfo()
    }

    /**
     * Relative paths appended directly to BD_BASE_URL.
     */
    companion object {
        internal const val FP_KEY_API_PATH = "api/advertising_issue/v1"
        internal const val DEVICE_ATTRIBUTE_INFO_API_PATH = "api/advertising_cooperation/v1"
    }
}
