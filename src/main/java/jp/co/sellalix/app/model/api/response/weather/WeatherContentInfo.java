/*
 * Maps one area's weather record from JSON through Gson: the area code and the update date and
 * time as strings, plus a nested daily forecast. The fields have no @Expose, so a Gson set to
 * exclude unexposed fields would skip every one of them.
 */
package jp.co.sellalix.app.model.api.response.weather;

import com.google.gson.annotations.SerializedName;

public class WeatherContentInfo {

    @SerializedName("areaCode")
    private String areaCode;

    @SerializedName("date")
    private String updateDate;

    /**
     * The Java name updateTime differs from the JSON key time.
     */
    @SerializedName("time")
    private String updateTime;

    /**
     * Bound to the key daily, and stays null when that key is missing.
     */
    @SerializedName("daily")
    private WeatherDailyContentInfo weatherDailyContentInfo;

    public String getAreaCode() {
        return areaCode;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public WeatherDailyContentInfo getWeatherDailyContentInfo() {
        return weatherDailyContentInfo;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWeatherDailyContentInfo(WeatherDailyContentInfo weatherDailyContentInfo) {
        this.weatherDailyContentInfo = weatherDailyContentInfo;
    }
}
