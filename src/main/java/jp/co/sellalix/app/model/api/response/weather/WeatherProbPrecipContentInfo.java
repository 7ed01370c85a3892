/*
 * One precipitation slot within a day's forecast. Probability, time and code are all kept as raw
 * strings from the JSON keys prob, time and code.
 */
package jp.co.sellalix.app.model.api.response.weather;

import com.google.gson.annotations.SerializedName;

public class WeatherProbPrecipContentInfo {

    @SerializedName("prob")
    private String rainfallProbability;

    @SerializedName("time")
    private String time;

    /**
     * The field named type is bound to the JSON key code.
     */
    @SerializedName("code")
    private String type;

    public String getRainfallProbability() {
        return rainfallProbability;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setRainfallProbability(String rainfallProbability) {
        this.rainfallProbability = rainfallProbability;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
