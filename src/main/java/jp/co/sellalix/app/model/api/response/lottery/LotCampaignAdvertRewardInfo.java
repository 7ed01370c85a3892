/*
 * Carries the outcome of the advert-reward grant: a result string and a campaign top-page URL.
 * Only Gson fills them, since the class has no setters.
 */
package jp.co.sellalix.app.model.api.response.lottery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.co.sellalix.app.model.api.APIModelBase;

public class LotCampaignAdvertRewardInfo extends APIModelBase {
    @Expose
    @SerializedName("lottrig_giv_reslt")
    private String result;
    @Expose
    @SerializedName("lottery_top_gamen_url")
    private String url;

    public String getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }
}
