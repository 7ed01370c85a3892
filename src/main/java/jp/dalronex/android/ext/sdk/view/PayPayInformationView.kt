/*
 * Shows the user's linked PayPay balance inside a RelativeLayout, switching between four views:
 * login required, loading, error and balance. On construction the layout is inflated, child views
 * are looked up, click handlers are wired, and refresh() runs. refresh() first tries a cached
 * balance from SdkState.preferences that is under 24 hours old, and otherwise checks the token and
 * permission before calling getBalanceInfo. setState() sends each outcome to one show* method that
 * sets the visibility of every child view. A successful fetch is written back to the cache, and a
 * failed fetch with a token clears it.
 */
package jp.dalronex.android.ext.sdk.view

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.sdk.config.SdkState
import app.network.api2.ApiClient
import app.network.api2.UserBalanceCallback as BalanceInfoListener
import app.sdk.internal.core.impl.json.JsonConverter

import java.math.BigDecimal
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import jp.dalronex.android.ext.sdk.DimenRes
import jp.dalronex.android.ext.sdk.LayoutRes
import jp.dalronex.android.ext.sdk.StringRes
import jp.dalronex.android.ext.sdk.ViewIdRes
import jp.dalronex.android.ext.sdk.network.entity.Amount
import jp.dalronex.android.ext.sdk.network.entity.Callback
import jp.dalronex.android.ext.sdk.network.entity.RequestServerParams
import jp.dalronex.android.ext.sdk.network.entity.UserBalancePayload
import jp.dalronex.android.ext.sdk.network.entity.WalletSummary

/**
 * アプリ連携されているPayPay残高を表示するView
 */
class PayPayInformationView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private lateinit var refreshButton: Button
    private lateinit var titleView: TextView
    private lateinit var loginButton: Button
    private lateinit var chargeButton: Button
    private lateinit var descView: TextView
    private lateinit var amountView: TextView
    private lateinit var errorDescView: TextView
    private lateinit var yenView: TextView
    private lateinit var timeStampView: TextView
    private lateinit var errorRefreshButton: ImageButton
    private lateinit var rootLayout: ConstraintLayout
    /**
     * Host-supplied callbacks that stay null until their setters are called, so clicks before then
     * do nothing; the ?.invoke() calls depend on that.
     */
    private var loginListener: (() -> Unit)? = null
    private var chargeListener: (() -> Unit)? = null
    private var stateListener: (() -> Unit)? = null

    init {
        // Inflates with this view as the parent and attaches the result, so the lookups below
        // search this view's own subtree.
        var inflate = inflate(context, LayoutRes.paypay_information_view, this)
        findViews(inflate)
        bindListeners()
        // Runs during construction, so a cache read or a network request starts as soon as the
        // view is created.
        refresh()
    }

    private fun findViews(inflate: View) {
        rootLayout = inflate.requireViewById(ViewIdRes.root)
        titleView = inflate.requireViewById(ViewIdRes.paypay_payment)
        refreshButton = inflate.requireViewById(ViewIdRes.refresh)
        loginButton = inflate.requireViewById(ViewIdRes.login_button)
        chargeButton = inflate.requireViewById(ViewIdRes.charge_button)
        descView = inflate.requireViewById(ViewIdRes.desc)
        amountView = inflate.requireViewById(ViewIdRes.amount)
        errorDescView = inflate.requireViewById(ViewIdRes.error_desc)
        yenView = inflate.requireViewById(ViewIdRes.yen)
        timeStampView = inflate.requireViewById(ViewIdRes.time_stamp)
        errorRefreshButton = inflate.requireViewById(ViewIdRes.error_refresh)
    }

    private fun bindListeners() {
        bindRefreshButton()
        bindErrorRefreshButton()
        bindLoginButton()
        bindChargeButton()
        bindRootClick()
    }

    private fun bindRootClick() {
        // The whole card area fires the login callback, not only the login button, and it does so
        // in every state.
        rootLayout.setOnClickListener {
            loginListener?.invoke()
        }
    }

    private fun bindChargeButton() {
        chargeButton.setOnClickListener {
            chargeListener?.invoke()
        }
    }

    private fun bindLoginButton() {
        loginButton.setOnClickListener {
            loginListener?.invoke()
        }
    }

    private fun bindErrorRefreshButton() {
        errorRefreshButton.setOnClickListener {
            // The error-state retry goes through refresh(), so it checks the cache and the login
            // state again before fetching.
            refresh()
        }
    }

    private fun bindRefreshButton() {
        refreshButton.setOnClickListener {
            // The balance-state refresh goes straight to the network and skips both the cache and
            // the login check.
            getUserBalance()
        }
    }

    fun setLoginListener(listener: () -> Unit) {
        loginListener = listener
    }

    fun setChargeListener(listener: () -> Unit) {
        chargeListener = listener
    }

    /**
     * 残高を問い合わせする。
     */
    fun refresh() {
        //Cacheを優先して読み出す
        val cache = loadCachedBalance()
        // A cached balance is shown directly, without going through setState, so stateListener is
        // not invoked on this path.
        if (cache != null) {
            showBalance(cache.first, cache.second)
        } else {
            getBalanceInternal()
        }
    }

    /**
     * Returns the cached amount and its updatedAt string only when the access token is non-blank,
     * the isPermissionGranted flag is true, the JSON parses, updatedAt parses, and the cache is
     * less than 24 hours old. In every other case it returns null.
     */
    private fun loadCachedBalance(): Pair<Amount, String?>? {
        try {
            val token = SdkState.tokenManager.getAccessToken()
            val isPermissionGranted =
                SdkState.preferences?.getBoolean("isPermissionGranted", false) ?: false
            if (
                token == null
                || token.isBlank()
                || !isPermissionGranted
            ) {
                return null //権限OFFの場合はCacheを表示しない
            }
        } catch (e: UninitializedPropertyAccessException) {
            return null
        }
        // Starts as true so that a missing or unparseable updatedAt counts as stale and yields
        // null.
        var needRefresh = true
        var result: Pair<Amount, String?>? = null
        val cache = SdkState.preferences?.getString("cache_balance", null)
        if (cache != null) {
            val owner =
                JsonConverter.JsonParser.fromJson(cache, UserBalancePayload::class.java)
            if (owner != null) {
                val updateString = owner.updatedAt
                val updateDt = if (!updateString.isNullOrEmpty()) {
                    // Expects an ISO-like UTC timestamp with a literal Z, for example
                    // 2020-01-01T03:00:00Z. Any other shape throws ParseException and becomes
                    // null.
                    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                    fmt.timeZone = TimeZone.getTimeZone("UTC")
                    try {
                        fmt.parse(updateString)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                        null
                    }
                } else null
                if (updateDt != null) {
                    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                    fmt.timeZone = TimeZone.getTimeZone("UTC")
                    // Formats and reparses the current time with the same pattern, which drops
                    // milliseconds so both dates compare at whole-second precision.
                    val nowString = fmt.format(Date())
                    val nowDt = if (nowString.isNotEmpty()) {
                        val nowFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                        nowFmt.timeZone = TimeZone.getTimeZone("UTC")
                        try {
                            nowFmt.parse(nowString)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                            null
                        }
                    } else null
                    if (nowDt != null) {
                        val diff: Long = nowDt.time - updateDt.time
                        val hour = TimeUnit.MILLISECONDS.toHours(diff)
                        // toHours truncates, so a gap of 23 hours 59 minutes gives 23 and the
                        // cache is used, while exactly 24 hours forces a refresh. A negative gap,
                        // from a future updatedAt, also keeps the cache.
                        needRefresh = hour >= 24
                    }
                }
                if (!needRefresh) {
                    result =
                        Pair(owner.walletSummary.totalBalanceInfo, owner.updatedAt)
                }
            }
        }
        return result
    }

    private fun getBalanceInternal() {
        // Uses the same token and permission test as loadCachedBalance. If SdkState is not set up,
        // the user is treated as logged out.
        val isLoggedIn = try {
            val token = SdkState.tokenManager.getAccessToken()
            val isPermissionGranted =
                SdkState.preferences?.getBoolean("isPermissionGranted", false) ?: false
            !(
                token == null
                || token.isBlank()
                || !isPermissionGranted
            )
        } catch (e: UninitializedPropertyAccessException) {
            false
        }
        if (!isLoggedIn) {
            setState(ViewState.LoginRequiredState)
        } else {
            getUserBalance()
        }
    }

    private fun getUserBalance() {
        // The loading state is shown before the request starts, so the amount text reads as
        // loading until a callback replaces it.
        setState(ViewState.LoadingState)
        val apiClient = ApiClient()
        val callback = object : Callback<Pair<Amount, String>> {
            override fun onSuccess(result: Pair<Amount, String>) {
                // Updates the UI before caching. The cache stores result.second as updatedAt,
                // which loadCachedBalance later parses to judge the cache's age.
                setState(
                    ViewState.BalanceState(
                        result.first,
                        result.second
                    )
                )
                SdkState.preferences?.edit()
                    ?.putString(
                        "cache_balance",
                        JsonConverter.JsonParser.toJson(
                            UserBalancePayload(
                                WalletSummary(
                                    result.first
                                ), result.second
                            ), UserBalancePayload::class.java
                        )
                    )
                    ?.apply()
            }

            override fun onError() {
                // With a token present the failure is shown as an error and the cache is dropped,
                // so the next refresh() fetches again instead of showing an old balance. Without a
                // token it falls back to the login prompt.
                if (SdkState.tokenManager.getAccessToken() != null) {
                    setState(ViewState.ErrorState)
                    SdkState.preferences?.edit()?.remove("cache_balance")?.apply()
                } else {
                    setState(ViewState.LoginRequiredState)
                }
            }
        }
        // The trailing true and the BalanceInfoListener wrapper are passed through to ApiClient.
        // The callback above receives the parsed amount and timestamp pair.
        ApiClient().request(
            RequestServerParams("/sdk/v1/getBalanceInfo", "GET", null),
            BalanceInfoListener(apiClient, callback),
            true
        )
    }

    /**
     * Maps a state to its show* method. The listener is invoked for every state except loading, so
     * it fires once for each finished request.
     */
    private fun setState(newState: ViewState) {
        if (newState is ViewState.LoginRequiredState) {
            showLoginRequired()
        } else if (newState is ViewState.ErrorState) {
            showError()
        } else if (newState is ViewState.BalanceState) {
            showBalance(newState.amount, newState.time)
        } else if (newState is ViewState.LoadingState) {
            showLoading()
        }
        // LoadingState is an object, so this inequality is an identity check against that single
        // instance.
        if (newState != ViewState.LoadingState) {
            stateListener?.invoke()
        }
    }

    /**
     * Each show* method sets the visibility of every child it cares about, so the result does not
     * depend on which state came before.
     */
    private fun showLoginRequired() {
        refreshButton.visibility = GONE
        amountView.visibility = GONE
        errorDescView.visibility = GONE
        chargeButton.visibility = GONE
        yenView.visibility = GONE
        titleView.text = context.getString(StringRes.login_title)
        descView.text = context.getString(StringRes.login_desc)
        descView.visibility = VISIBLE
        loginButton.visibility = VISIBLE
        timeStampView.visibility = GONE
        errorRefreshButton.visibility = GONE
    }

    private fun showError() {
        refreshButton.visibility = GONE
        descView.visibility = GONE
        amountView.visibility = GONE
        loginButton.visibility = GONE
        chargeButton.visibility = GONE
        yenView.visibility = GONE
        titleView.text = context.getString(StringRes.balance_title)
        errorDescView.visibility = VISIBLE
        timeStampView.visibility = GONE
        errorRefreshButton.visibility = VISIBLE
    }

    private fun showLoading() {
        errorDescView.visibility = GONE
        loginButton.visibility = GONE
        titleView.text = context.getString(StringRes.balance_title)
        descView.visibility = GONE
        timeStampView.visibility = VISIBLE
        // Clears any earlier timestamp while keeping the view visible, so the layout does not
        // shift when the balance arrives.
        timeStampView.text = ""
        refreshButton.visibility = GONE
        chargeButton.visibility = VISIBLE
        yenView.visibility = VISIBLE
        errorRefreshButton.visibility = GONE
        amountView.text = amountView.context.getString(StringRes.amount_loading)
        amountView.visibility = VISIBLE
    }

    private fun showBalance(amount: Amount, updatedTime: String?) {
        errorDescView.visibility = GONE
        loginButton.visibility = GONE
        timeStampView.visibility = VISIBLE
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        fmt.timeZone = TimeZone.getTimeZone("UTC")
        val updatedAt = if (updatedTime != null && updatedTime.isNotEmpty()) {
            try {
                fmt.parse(updatedTime)
            } catch (e: ParseException) {
                e.printStackTrace()
                null
            }
        } else null
        // An unparseable or missing time falls back to now, so a timestamp is always displayed.
        val time = updatedAt ?: Date()
        // Times from earlier days use a two-line template with a line break, so two lines are
        // allowed. Today's time fits on one line.
        timeStampView.maxLines = if (DateUtils.isToday(time.time)) {
            1
        } else {
            2
        }
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Sets the calendar to local midnight today and then moves back one day. For example, a
        // time at 22:15 the previous day is before today but not before yesterday, so it uses the
        // yesterday template.
        calendar.set(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH],
            0,
            0,
            0
        )
        val today = calendar.time
        calendar.add(Calendar.DATE, -1)
        val yesterday = calendar.time
        val template = if (today > time) {
            if (yesterday > time) {
                "M月d日\nH時mm分時点"
            } else {
                "昨日\nH時mm分時点"
            }
        } else {
            "H時mm分時点"
        }
        timeStampView.text = SimpleDateFormat(template).format(time)
        titleView.text = context.getString(StringRes.balance_title)
        descView.visibility = GONE
        refreshButton.visibility = VISIBLE
        chargeButton.visibility = VISIBLE
        yenView.visibility = VISIBLE
        errorRefreshButton.visibility = GONE
        // Groups digits with the Japanese number format, so a balance of 12345 is shown as 12,345.
        val balance = BigDecimal(amount.balance)
        val format = NumberFormat.getNumberInstance(Locale.JAPAN).format(balance)
        amountView.text = format
        amountView.visibility = VISIBLE
        descView.visibility = VISIBLE
        descView.text = amountView.context.getString(StringRes.balance_desc)
        // Runs after layout so textSize reflects any size change applied to amountView. If it
        // shrinks to 75% of amount_text_size, the yen size and its bottom margin are also set to
        // 75% of their dimensions.
        amountView.post {
            val scale = amountView.textSize / amountView.resources.getDimension(DimenRes.amount_text_size)
            yenView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                amountView.resources.getDimension(DimenRes.yen_text_size) * scale
            )
            val params = yenView.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = (amountView.resources.getDimension(DimenRes.yen_margin_bottom) * scale).toInt()
            yenView.layoutParams = params
        }
    }

    /**
     * Drives setState. Only BalanceState carries data, and its custom toString labels it
     * ShowBalance.
     */
    sealed class ViewState {
        object LoadingState : ViewState()
        object ErrorState : ViewState()
        object LoginRequiredState : ViewState()
        data class BalanceState(val amount: Amount, val time: String) : ViewState() {
            override fun toString(): String = "ShowBalance(amount=$amount, time=$time)"
        }
    }
}
