package com.quaradex;

import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.network.TrackingRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;

/**
 * Fires impression trackers when an ad loads, then shows the card straight from the cached video
 * or after downloading it.
 */
class QuaraDexController$2$1 implements MoPubNative.MoPubNativeNetworkListener {
    final QuaraDexController$2 outer;

    QuaraDexController$2$1(QuaraDexController$2 outer) {
        this.outer = outer;
    }

    public void onNativeFail(NativeErrorCode errorCode) {
        // Reset here as well, so a hide that arrived during a failed request does not drop the
        // next ad.
        this.outer.this$0.isHideCalled = false;
    }

    public void onNativeLoad(NativeAd nativeAd) {
        // A hide arrived while loading, so this ad is skipped and the flag is consumed.
        if (this.outer.this$0.isHideCalled) {
            this.outer.this$0.isHideCalled = false;
            return;
        }
        HashSet<String> clickTrackers = new HashSet<String>();
        // The trackers are kept in private fields of the ad, so they are read reflectively
        try {
            Field impressionTrackersField = nativeAd.getClass().getDeclaredField("mImpressionTrackers");
            Field clickTrackersField = nativeAd.getClass().getDeclaredField("mClickTrackers");
            impressionTrackersField.setAccessible(true);
            clickTrackersField.setAccessible(true);
            // If either field lookup fails, nothing is sent and clickTrackers stays an empty set,
            // so clicks only open the link.
            HashSet<String> impressionTrackers = (HashSet<String>)impressionTrackersField.get(nativeAd);
            clickTrackers = (HashSet<String>)clickTrackersField.get(nativeAd);
            TrackingRequest.makeTrackingHttpRequest(impressionTrackers, this.outer.this$0.ctx);
        } catch (NoSuchFieldException noSuchFieldException) {
            noSuchFieldException.printStackTrace();
        } catch (IllegalAccessException illegalAccessException) {
            illegalAccessException.printStackTrace();
        }
        // Assumes the base ad is a StaticNativeAd.
        StaticNativeAd staticNativeAd = (StaticNativeAd)nativeAd.getBaseNativeAd();
        String videoUrl = (String)staticNativeAd.getExtra("videourl");
        String videoFileName = FileUtils.getVideoNameFromUrl(videoUrl);
        File file = new File(FileUtils.getCacheDirectory(this.outer.this$0.ctx), videoFileName);
        // A cache hit is shown right away with no download.
        if (file.exists()) {
            Log.i("VideoDownloadTask", videoFileName + " exists");
            ShapeDrawable shapeDrawable = this.outer.this$0.setUpVideoPlayer(file.getAbsolutePath());
            TextView textView = this.outer.this$0.setUpTitle(staticNativeAd);
            FrameLayout frameLayout = this.outer.this$0.setUpCtaButton(staticNativeAd);
            this.outer.this$0.setUpOverlay(shapeDrawable, textView, frameLayout, (int)this.outer.val$originalX, this.outer.val$originalY, this.outer.val$modelScreenWidth, this.outer.val$modelScreenHeight, staticNativeAd, clickTrackers);
            return;
        }
        Log.i("VideoDownloadTask", videoFileName + " we don't have, downloading...");
        // Makes room according to cacheSize before the new video is written.
        FileUtils.removeEldestFile(this.outer.this$0.ctx, this.outer.val$cacheSize);
        VideoDownloadTask videoDownloadTask = new VideoDownloadTask(FileUtils.getCacheDirectory(this.outer.this$0.ctx), new QuaraDexController$2$1$1(this, staticNativeAd, clickTrackers));
        videoDownloadTask.execute(new String[] { videoUrl });
    }
}
