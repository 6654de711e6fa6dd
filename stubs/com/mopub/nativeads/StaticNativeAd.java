/*
 * Holds only texts, click URL and extras; no images or trackers.
 */
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the MoPub ad SDK's static native ad: the texts, the click destination and the extras. */
public class StaticNativeAd {
    private final String title;
    private final String callToAction;
    private final String clickDestinationUrl;
    private final Map<String, Object> extras = new HashMap<>();

    public StaticNativeAd(String title, String callToAction, String clickDestinationUrl) {
        this.title = title;
        this.callToAction = callToAction;
        this.clickDestinationUrl = clickDestinationUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getClickDestinationUrl() {
        return clickDestinationUrl;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void addExtra(String key, Object value) {
        extras.put(key, value);
    }
}
