package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MoPub ad SDK's native ad loader and its ad server, which are gone. A request is
 * answered later on the main thread, as a network answer would come: with the ad that a run or test
 * gave for the ad unit through {@link #setAd}, else with NETWORK_NO_FILL.
 */
public class MoPubNative {
    private static final Map<String, NativeAd> ADS = new HashMap<>();

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /** The ad server's part: later requests for adUnitId are answered with nativeAd. */
    public static void setAd(String adUnitId, NativeAd nativeAd) {
        ADS.put(adUnitId, nativeAd);
    }

    public void makeRequest() {
        final NativeAd nativeAd = ADS.get(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (nativeAd == null) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    listener.onNativeLoad(nativeAd);
                }
            }
        });
    }
}
