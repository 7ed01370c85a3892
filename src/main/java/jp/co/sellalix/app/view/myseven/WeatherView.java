package jp.co.sellalix.app.view.myseven;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.BaseFrameView;

/**
 * マイセブンの天気表示
 */
public class WeatherView extends BaseFrameView {

    private TextView dateText;
    private ImageView weatherIcon;
    private TextView prefectureText;
    private TextView highTemperatureText;
    private TextView lowTemperatureText;
    private TextView daytimeTemperatureText;
    private TextView rainfallProbabilityText;
    private TextView prefectureChangeButton;
    /**
     * Parallel to prefectureCodes: the name at index i belongs to the code at index i, so both
     * arrays must keep the same length and order.
     */
    private List<String> prefectureNames;
    private List<String> prefectureCodes;
    /**
     * Parallel to weatherIconCodes in the same way. Each icon code must parse as an int.
     */
    private List<String> weatherCodes;
    private List<String> weatherIconCodes;

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_weather, this);
        dateText = (TextView) findViewById(R.id.date_text);
        weatherIcon = (ImageView) findViewById(R.id.weather_icon);
        prefectureText = (TextView) findViewById(R.id.prefecture_text);
        highTemperatureText = (TextView) findViewById(R.id.high_temperature_text);
        lowTemperatureText = (TextView) findViewById(R.id.low_temperature_text);
        daytimeTemperatureText = (TextView) findViewById(R.id.daytime_temperature_text);
        rainfallProbabilityText = (TextView) findViewById(R.id.rainfallProbability_text);
        prefectureChangeButton = (TextView) findViewById(R.id.prefecture_change_button);
        prefectureNames = Arrays.asList(getResources().getStringArray(R.array.prefectures_name));
        prefectureCodes = Arrays.asList(getResources().getStringArray(R.array.prefectures_code_weather_api));
        weatherCodes = Arrays.asList(getResources().getStringArray(R.array.weather_code));
        weatherIconCodes = Arrays.asList(getResources().getStringArray(R.array.weather_icon_code));
    }

    public TextView getPrefectureChangeButton() {
        return prefectureChangeButton;
    }

    public void setDateText(String date) {
        dateText.setText(date);
    }

    /**
     * Shows the single daytime field with placeholders, matching the layout setTemperatures uses
     * when the low is missing.
     */
    public void setEmptyDisplay(String date) {
        highTemperatureText.setVisibility(INVISIBLE);
        lowTemperatureText.setVisibility(INVISIBLE);
        daytimeTemperatureText.setVisibility(VISIBLE);
        dateText.setText(date);
        weatherIcon.setImageResource(R.drawable.weather_00);
        prefectureText.setText(R.string.weather_empty);
        highTemperatureText.setText(R.string.weather_temperature_empty);
        lowTemperatureText.setText(R.string.weather_temperature_empty);
        daytimeTemperatureText.setText(R.string.weather_temperature_empty);
        rainfallProbabilityText.setText(R.string.weather_rainfallProbability_empty);
    }

    public void setPrefectureCode(String prefectureCode) {
        // An unknown code gives indexOf -1 and falls through to the placeholder text.
        int index = prefectureCodes.indexOf(prefectureCode);
        if (index > 0) {
            prefectureText.setText(prefectureNames.get(index));
        } else {
            prefectureText.setText(getResources().getString(R.string.weather_empty));
        }
    }

    public void setRainfallProbabilityText(String rainfallProbability) {
        // A missing value still goes through the format string, so the label and units stay and
        // only the number becomes the placeholder.
        if (rainfallProbability == null || rainfallProbability.isEmpty()) {
            rainfallProbability = getResources().getString(R.string.weather_empty);
        }
        rainfallProbabilityText.setText(getResources().getString(R.string.weather_rainfallProbability_text, rainfallProbability));
    }

    /**
     * A missing low switches to the single daytime field showing only the high. For example, high
     * "28" with low "" shows just the high text, while high "" with low "20" shows the placeholder
     * as the high beside 20.
     */
    public void setTemperatures(String highTemperature, String lowTemperature) {
        if (highTemperature == null || highTemperature.isEmpty()) {
            highTemperature = getResources().getString(R.string.weather_empty);
        }
        if (lowTemperature == null || lowTemperature.isEmpty()) {
            highTemperatureText.setVisibility(INVISIBLE);
            lowTemperatureText.setVisibility(INVISIBLE);
            daytimeTemperatureText.setVisibility(VISIBLE);
            daytimeTemperatureText.setText(getResources().getString(R.string.weather_high_temperature_text, highTemperature));
        } else {
            highTemperatureText.setVisibility(VISIBLE);
            lowTemperatureText.setVisibility(VISIBLE);
            daytimeTemperatureText.setVisibility(INVISIBLE);
            highTemperatureText.setText(getResources().getString(R.string.weather_high_temperature_text, highTemperature));
            lowTemperatureText.setText(getResources().getString(R.string.weather_low_temperature_text, lowTemperature));
        }
    }

    public void setWeatherIcon(String weatherCode) {
        int index = weatherCodes.indexOf(weatherCode);
        // Codes not listed in weather_code get the default weather_00 icon.
        if (index >= 0) {
            // icon code is an offset from the first weather drawable's resource id
            weatherIcon.setImageResource(Integer.parseInt(weatherIconCodes.get(index)) + R.drawable.weather_00);
        } else {
            weatherIcon.setImageResource(R.drawable.weather_00);
        }
    }
}
