// Stand-in for the ad SDK's request targeting: keeps the values the app sets.
package jp.lorlevik.fluctsdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LorlevikAdRequestTargeting {

    private String publisherProvidedId;
    private final Map<String, List<String>> targetingValues = new HashMap<>();

    public void setPublisherProvidedId(String id) {
        publisherProvidedId = id;
    }

    public String getPublisherProvidedId() {
        return publisherProvidedId;
    }

    public void setTargetingValues(String key, List<String> values) {
        targetingValues.put(key, values);
    }

    public Set<String> getTargetingValueKeys() {
        return targetingValues.keySet();
    }

    public List<String> getTargetingValues(String key) {
        return targetingValues.get(key);
    }

    /** The app marks no request as child-directed or under the age of consent. */
    public boolean isChildDirectedTreatmentRequired() {
        return false;
    }

    public boolean isUnderAgeOfConsent() {
        return false;
    }

    public ChildDirectedConfigs getChildDirectedConfigs() {
        return new ChildDirectedConfigs(isChildDirectedTreatmentRequired(), isUnderAgeOfConsent());
    }

    /** The app sets no content rating limit. */
    public MaxAdContentRating getMaxAdContentRating() {
        return null;
    }
}
