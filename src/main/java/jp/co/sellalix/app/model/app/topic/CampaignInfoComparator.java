/*
 * Orders campaign models ascending by yusnGrd, so a smaller value sorts first. Integer.compare
 * avoids the overflow that subtracting the two values could hit.
 */
package jp.co.sellalix.app.model.app.topic;

import java.util.Comparator;

class CampaignInfoComparator implements Comparator<CampaignInfo> {

    @Override
    public int compare(CampaignInfo campainInfo01, CampaignInfo campainInfo02) {
        int firstValue = campainInfo01.getYusnGrd();
        int secondValue = campainInfo02.getYusnGrd();
        return Integer.compare(firstValue, secondValue);
    }
}
