package com.mopub.nativeads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the MoPub ad SDK's native ad: the base ad and its tracker URLs, kept in the private
 * fields that the cross-promo reads by reflection.
 */
public class NativeAd {
    private final StaticNativeAd mBaseNativeAd;
    private final HashSet<String> mImpressionTrackers;
    private final HashSet<String> mClickTrackers;

    public NativeAd(StaticNativeAd baseNativeAd, Set<String> impressionTrackers, Set<String> clickTrackers) {
        mBaseNativeAd = baseNativeAd;
        mImpressionTrackers = new HashSet<>(impressionTrackers);
        mClickTrackers = new HashSet<>(clickTrackers);
    }

    public StaticNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }
}
