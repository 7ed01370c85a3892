/*
 * Maps one day's forecast from JSON through Gson: the date, day name, temperatures, a code and a
 * description as strings, plus a list of precipitation-probability slots. Several Java names
 * differ from their JSON keys, so match server data by the @SerializedName values.
 */
package jp.co.sellalix.app.model.api.response.weather;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WeatherDailyContentInfo {

    @SerializedName("date")
    private String date;

    @SerializedName("dateName")
    private String dateName;

    /**
     * Both temperatures (maxTemp here, minTemp below) arrive as strings, so callers must parse
     * them for numeric use. An absent key leaves the field null.
     */
    @SerializedName("maxTemp")
    private String highTemperature;

    /**
     * Stored as iconNumber but read from the key telop, and kept as the raw string.
     */
    @SerializedName("telop")
    private String iconNumber;

    @SerializedName("minTemp")
    private String lowTemperature;

    /**
     * Read from probPrecip, and null when that key is absent. The getter hands out this same list
     * instance.
     */
    @SerializedName("probPrecip")
    private ArrayList<WeatherProbPrecipContentInfo> weatherProbPrecipContentInfo;

    /**
     * Description text read from the key wDescription.
     */
    @SerializedName("wDescription")
    private String weatherText;

    public String getDate() {
        return date;
    }

    public String getDateName() {
        return dateName;
    }

    public String getHighTemperature() {
        return highTemperature;
    }

    public String getIconNumber() {
        return iconNumber;
    }

    public String getLowTemperature() {
        return lowTemperature;
    }

    public ArrayList<WeatherProbPrecipContentInfo> getWeatherProbPrecipContentInfo() {
        return weatherProbPrecipContentInfo;
    }

    public String getWeatherText() {
        return weatherText;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }

    public void setHighTemperature(String highTemperature) {
        this.highTemperature = highTemperature;
    }

    public void setIconNumber(String iconNumber) {
        this.iconNumber = iconNumber;
    }

    public void setLowTemperature(String lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public void setWeatherProbPrecipContentInfo(ArrayList<WeatherProbPrecipContentInfo> weatherProbPrecipContentInfo) {
        this.weatherProbPrecipContentInfo = weatherProbPrecipContentInfo;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }
}
