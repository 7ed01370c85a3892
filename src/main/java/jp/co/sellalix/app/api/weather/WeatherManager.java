/*
 * Fetches the day's weather forecast for one area and reports it to a listener on the main thread,
 * while keeping a load state that screens can read. The area is a prefecture name held in a static
 * field, so every instance uses the last value set. loadWeather turns that name into an API code,
 * sends an asynchronous HTTP request and parses the JSON body. Every outcome goes through
 * notifyResult, which sets the state and calls the listener. refresh resets the date and the state
 * before another load.
 */
package jp.co.sellalix.app.api.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.HttpClients;
import jp.co.sellalix.app.model.api.response.weather.WeatherContentInfo;
import jp.co.sellalix.app.model.app.weather.WeatherInfo;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 居住地の天気予報を取得する.
 * The area is the member's prefecture name, shared by every screen that shows the weather; it is
 * sent as its code from prefectures_code_weather_api.
 */
public class WeatherManager {

    /**
     * 天気予報取得リスナー
     */
    public interface WeatherListener {
        /**
         * Runs on the main thread after the state has been set to STATE_LOADED.
         */
        void onSuccess(@NonNull WeatherInfo weatherInfo);

        /**
         * Runs on the main thread after an unknown area, a network failure, an unreadable body or
         * missing content; the state is already STATE_FAILED.
         */
        void onFailure();
    }

    /** 取得状態 */
    public static final int STATE_LOADING = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_FAILED = 2;

    private static String prefecture = "";

    private final Context context;
    private Date date;
    private int state;

    public WeatherManager(Context context) {
        // Application context, so a long-lived manager does not hold on to an activity.
        this.context = context.getApplicationContext();
        refresh();
    }

    public static String getPrefecture() {
        return prefecture;
    }

    public static void setPrefecture(String prefectureName) {
        prefecture = prefectureName == null ? "" : prefectureName;
    }

    /**
     * 表示日付を今日にし、取得状態を戻す.
     */
    public void refresh() {
        date = new Date();
        state = STATE_LOADING;
    }

    public int getState() {
        return state;
    }

    public String getDateText() {
        return new SimpleDateFormat("M/d(E)", Locale.JAPAN).format(date);
    }

    /**
     * 居住地の天気予報を取得し、結果をメインスレッドで通知する.
     */
    public void loadWeather(final WeatherListener listener) {
        List<String> names = Arrays.asList(context.getResources().getStringArray(R.array.prefectures_name));
        String[] codes = context.getResources().getStringArray(R.array.prefectures_code_weather_api);
        // The two arrays are read in parallel, so the position in the names array picks the code:
        // a name at index 2 sends codes[2].
        int index = names.indexOf(prefecture);
        // An unknown name gives -1 and fails without any request, and the failure is still posted
        // to the main thread.
        if (index < 0 || index >= codes.length) {
            notifyResult(listener, null);
            return;
        }
        Request request = new Request.Builder()
                .url(context.getString(R.string.url_api_host) + context.getString(R.string.url_api_get_weather)
                        + "?areaCode=" + codes[index])
                .build();
        HttpClients.getInstance().getUserAgentClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                notifyResult(listener, null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                WeatherContentInfo info = null;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        info = new Gson().fromJson(response.body().string(), WeatherContentInfo.class);
                    } catch (RuntimeException | IOException e) {
                        info = null;
                    }
                }
                // The response is closed on every path once the body has been read.
                response.close();
                // WeatherInfo reads the daily block and its probability list.
                if (info != null && info.getWeatherDailyContentInfo() != null
                        && info.getWeatherDailyContentInfo().getWeatherProbPrecipContentInfo() != null) {
                    notifyResult(listener, new WeatherInfo(info));
                } else {
                    notifyResult(listener, null);
                }
            }
        });
    }

    private void notifyResult(final WeatherListener listener, final WeatherInfo weatherInfo) {
        // The HTTP callbacks arrive on a background thread, so the result is posted to the main
        // looper before the state or the listener is touched.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (weatherInfo != null) {
                    state = STATE_LOADED;
                    listener.onSuccess(weatherInfo);
                } else {
                    state = STATE_FAILED;
                    listener.onFailure();
                }
            }
        });
    }
}
