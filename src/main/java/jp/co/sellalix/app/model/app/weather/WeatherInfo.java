/*
 * Holds one area's daily forecast for display, copied once in the constructor from a weather
 * response. It stores the area code, icon number, high and low temperature text, and a rainfall
 * probability. There are no setters, so the values are fixed after construction.
 */
package jp.co.sellalix.app.model.app.weather;

import jp.co.sellalix.app.model.api.response.weather.WeatherContentInfo;
import jp.co.sellalix.app.model.api.response.weather.WeatherDailyContentInfo;
import jp.co.sellalix.app.model.api.response.weather.WeatherProbPrecipContentInfo;

public class WeatherInfo {
    private String prefectureCode;
    private String weatherIconNumber;
    private String highTemperatureText;
    private String lowTemperatureText;
    private String rainfallProbabilityText;

    public WeatherInfo(WeatherContentInfo weatherContentInfo) {

        WeatherDailyContentInfo weatherDailyContentInfo =
                weatherContentInfo.getWeatherDailyContentInfo();

        this.prefectureCode = weatherContentInfo.getAreaCode();
        this.weatherIconNumber = weatherDailyContentInfo.getIconNumber();
        this.highTemperatureText = weatherDailyContentInfo.getHighTemperature();
        this.lowTemperatureText = weatherDailyContentInfo.getLowTemperature();

        // Takes the first non-empty rainfall probability in list order and stops. Each empty entry
        // before it sets the text to an empty string. If the list is empty, the field stays null;
        // if every entry is empty, it ends as an empty string. A null probability value throws on
        // isEmpty.
        for(WeatherProbPrecipContentInfo weatherProbPrecipContentInfo : weatherDailyContentInfo.getWeatherProbPrecipContentInfo()) {
            if(!weatherProbPrecipContentInfo.getRainfallProbability().isEmpty()) {
                this.rainfallProbabilityText = weatherProbPrecipContentInfo.getRainfallProbability();
                break;
            }
            this.rainfallProbabilityText = "";
        }
    }

    public String getWeatherIconNumber() {
        return weatherIconNumber;
    }

    public String getHighTemperatureText() {
        return highTemperatureText;
    }

    public String getLowTemperatureText() {
        return lowTemperatureText;
    }

    public String getRainfallProbabilityText() {
        return rainfallProbabilityText;
    }

    public String getPrefectureCode() {
        return prefectureCode;
    }
}
