/*
 * Shows video cross-promotion cards over the Unity activity. showCrossPromo posts a RequestAdTask
 * that asks MoPub for a native ad; AdLoadListener then either uses a cached video file or
 * downloads it, and builds the card through setUpVideoPlayer, setUpTitle, setUpCtaButton and
 * setUpOverlay, in that order. The shared isHideCalled flag lets hiedCrossPromo cancel a load or
 * download still under way, since whichever callback sees it set first clears it and builds
 * nothing. The controller also listens to activity lifecycle events so that the most recently
 * built video pauses and resumes with the app.
 */
package com.quaradex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.view.ViewCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.network.TrackingRequest;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;

public class QuaraDexController implements Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "QuaraDexController";

    /**
     * Context used to build every view, to fire tracking requests and to start the click-through
     * activity.
     */
    Context ctx;

    /**
     * Full-screen container added to the Unity activity's content view; every card is a child of
     * it. It is null until the runnable posted by the constructor has run.
     */
    FrameLayout overlay;

    /**
     * One generated id, given to every card this controller builds.
     */
    private int overlayId;

    /**
     * Replaced by each setUpVideoPlayer call, so the lifecycle callbacks only pause and resume the
     * most recently built video.
     */
    private VideoView videoView;

    /** Made by the first card and shared by every card after it, so its dispatchers start once. */
    private RequestQueue mRequestQueue;

    /**
     * Set by a hide and reset by a show, or by the first ad load, failure or download completion
     * that runs after it.
     */
    boolean isHideCalled;

    private QuaraDexController(final Context ctx){
        this.ctx = ctx;
        // Registered on the application, so pause and resume of any of its activities reach this
        // controller.
        UnityPlayer.currentActivity.getApplication()
                .registerActivityLifecycleCallbacks(this);

        overlayId = ViewCompat.generateViewId();

        // View creation and addContentView must happen on the UI thread; tasks posted later by
        // show and hide run after this one on the same thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlay = new FrameLayout(ctx);
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);

                UnityPlayer.currentActivity.addContentView(overlay,params);
            }
        });
    }

    /**
     * Each call makes a separate controller with its own overlay and its own lifecycle
     * registration.
     */
    public static QuaraDexController create(Context ctx){
        return new QuaraDexController(ctx);
    }

    public void showCrossPromo(final float originalX, final float originalY, final int modelScreenWidth, final int modelScreenHeight, final String creativeName, final int cacheSize){
        // A show after a hide shows again.
        isHideCalled = false;
        // Runs on the UI thread because the ad request and the card views it leads to are built
        // there.
        UnityPlayer.currentActivity.runOnUiThread(new RequestAdTask(this, originalX, originalY, modelScreenWidth, modelScreenHeight, creativeName, cacheSize));
    }

    public void hiedCrossPromo(){
        // Drops an ad or a download still under way, and removes the cards shown.
        isHideCalled = true;
        UnityPlayer.currentActivity.runOnUiThread(new RemoveCardsTask(this));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Null until the first card's video has been built.
        if(videoView == null){
            return;
        }
        // Restarts the video, since onActivityPaused pauses it.
        videoView.start();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(videoView == null){
            return;
        }
        if(videoView.isPlaying()){
            videoView.pause();
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Needs setUpVideoPlayer to have run first, because the card adds the videoView field rather
     * than a parameter.
     */
    final void setUpOverlay(ShapeDrawable videoDrawable,
                                    TextView title,
                                    FrameLayout cta,
                                    int originalX,
                                    float originalY,
                                    int modelScreenWidth,
                                    int modelScreenHeight,
                                    final StaticNativeAd nativeAd,
                                    final HashSet<String> clickTrackers){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        int realWidth = displayMetrics.widthPixels;
        int realHeight = displayMetrics.heightPixels;

        // Scale the position from the model screen size to the real screen size
        originalY = Math.abs(originalY);
        // Integer scaling from the model screen to the real screen, truncated; for example
        // realWidth 1080, originalX 200 and modelScreenWidth 720 give 1080 * 200 / 720 = 300
        // pixels. A model width or height of zero throws ArithmeticException.
        int realOriginalX = (realWidth * originalX) / modelScreenWidth;
        // originalY loses its fraction before scaling; for example -150.7 becomes 150, and with
        // realHeight 1920 and modelScreenHeight 1280 gives 225.
        int realOriginalY = (realHeight * (int)originalY) / modelScreenHeight;

        final RelativeLayout videoOverlay =
                new RelativeLayout(UnityPlayer.currentActivity.getApplicationContext());
        videoOverlay.addView(videoView);
        videoOverlay.addView(title);
        videoOverlay.addView(cta);
        videoOverlay.bringToFront();
        videoOverlay.setBackground(videoDrawable);
        videoOverlay.setId(overlayId);

        // With densityDpi 480 this is 18 pixels; the bottom padding is 3 pixels less.
        int padding = convertDpToPixel(6, ctx);
        videoOverlay.setPadding(padding, padding, padding, padding - 3);

        // Card is 160 by 190 dp: a 150 dp video at the top with the 20 dp title and button row
        // below it.
        FrameLayout.LayoutParams relativeLayoutParams =
                new FrameLayout.LayoutParams(convertDpToPixel(160, ctx), convertDpToPixel(190, ctx));

        // Margins inside the full-screen overlay place the card's top-left corner at the scaled
        // position.
        relativeLayoutParams.leftMargin = realOriginalX;
        relativeLayoutParams.topMargin = realOriginalY;

        videoOverlay.setLayoutParams(relativeLayoutParams);

        videoOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click trackers fire before the click destination opens in whatever app handles
                // ACTION_VIEW for that URL.
                TrackingRequest.makeTrackingHttpRequest(clickTrackers, ctx);
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAd.getClickDestinationUrl())));
            }
        });

        // Adds the card only while the overlay holds zero or one cards, so at most two cards are
        // shown at once.
        if(overlay.getChildCount() <= 1){
            overlay.addView(videoOverlay);
        }
    }

    final TextView setUpTitle(StaticNativeAd nativeAd){

        TextView title = new TextView(ctx);
        title.setText(nativeAd.getTitle());
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        convertDpToPixel(20, ctx));

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        title.setLayoutParams(params);

        return title;
    }

    final FrameLayout setUpCtaButton(StaticNativeAd nativeAd){

        FrameLayout cta = new FrameLayout(ctx);
        // Button is 50 by 20 dp at the bottom right of the card.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(convertDpToPixel(50, ctx), convertDpToPixel(20, ctx));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        cta.setLayoutParams(params);

        TextView text = new TextView(ctx);
        text.setText(nativeAd.getCallToAction());
        text.setTextColor(Color.BLACK);
        text.setTextSize(11);
        text.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Negative top padding moves the text up a little inside the button's frame.
        text.setPadding(0,-2,0,4);
        text.setLayoutParams(paramsText);

        // Each call builds its own cache on the shared queue. LruCache counts entries here, so it
        // holds at most 10 bitmaps.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(ctx);
        }
        ImageLoader imageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // An LruCache created with a count and no sizeOf override counts entries.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        NetworkImageView img = new NetworkImageView(ctx);
        // Button background image; it is added to the frame before the text, so the text draws on
        // top of it.
        img.setImageUrl("https://assets.example/cross-promo-assets/crosspromo_play3.png",imageLoader);
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        img.setLayoutParams(paramsImg);

        cta.addView(img);
        cta.addView(text);

        return cta;
    }

    final ShapeDrawable setUpVideoPlayer(String filePath){
        // Corner radius for the card's white rounded background, returned to the caller and
        // applied as the card background.
        float radius = convertDpToPixel(3, ctx);

        ShapeDrawable videoDrawable =
                new ShapeDrawable(
                        new RoundRectShape(
                                new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                                null, null));

        videoDrawable.getPaint().setColor(Color.WHITE);

        videoView = new VideoView(ctx);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        convertDpToPixel(150, ctx),
                        convertDpToPixel(150, ctx));

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoView.setLayoutParams(params);
        videoView.setVideoPath(filePath);
        // Playback is requested before the view is attached; the white background covers the view
        // until the video is prepared.
        videoView.start();
        videoView.setBackgroundColor(Color.WHITE);
        // Puts the video's surface above the window, so it draws over the Unity view.
        videoView.setZOrderOnTop(true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Clears the white cover once frames can be shown, then mutes the video and loops
                // it.
                videoView.setBackgroundColor(Color.TRANSPARENT);
                mp.setVolume(0,0);
                mp.setLooping(true);
            }
        });

        return videoDrawable;
    }

    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over DENSITY_DEFAULT (160) and truncates; for example 150 dp at
        // densityDpi 320 gives 300 pixels.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Posted by showCrossPromo: requests an ad for the creative; its listener builds the card from what
     * is held here.
     */
    private static class RequestAdTask implements Runnable {
        /**
         * The listeners reach the controller and the card's position and size through this task.
         */
        final QuaraDexController controller;
        final float originalX;
        final float originalY;
        final int modelScreenWidth;
        final int modelScreenHeight;
        final String creativeName;
        /**
         * Passed to FileUtils.removeEldestFile before each new download.
         */
        final int cacheSize;

        RequestAdTask(QuaraDexController controller, float originalX, float originalY, int modelScreenWidth, int modelScreenHeight, String creativeName, int cacheSize) {
            this.controller = controller;
            this.originalX = originalX;
            this.originalY = originalY;
            this.modelScreenWidth = modelScreenWidth;
            this.modelScreenHeight = modelScreenHeight;
            this.creativeName = creativeName;
            this.cacheSize = cacheSize;
        }

        public void run() {
            // The creative's name is the ad unit id.
            MoPubNative moPubNative = new MoPubNative(this.controller.ctx, this.creativeName, new AdLoadListener(this));
            moPubNative.makeRequest();
        }
    }

    /**
     * Receives the ad result on behalf of a RequestAdTask.
     */
    private static class AdLoadListener implements MoPubNative.MoPubNativeNetworkListener {
        final RequestAdTask outer;

        AdLoadListener(RequestAdTask outer) {
            this.outer = outer;
        }

        public void onNativeFail(NativeErrorCode errorCode) {
            // A failed load clears a pending hide, so the next load is not dropped by it.
            this.outer.controller.isHideCalled = false;
        }

        public void onNativeLoad(NativeAd nativeAd) {
            // A hide made while the ad was loading cancels this card and uses up the flag.
            if (this.outer.controller.isHideCalled) {
                this.outer.controller.isHideCalled = false;
                return;
            }
            // Stays empty if the tracker fields can't be read, so clicks then fire no trackers.
            HashSet<String> clickTrackers = new HashSet<String>();
            // The trackers are kept in private fields of the ad, so they are read reflectively
            try {
                Field impressionTrackersField = nativeAd.getClass().getDeclaredField("mImpressionTrackers");
                Field clickTrackersField = nativeAd.getClass().getDeclaredField("mClickTrackers");
                impressionTrackersField.setAccessible(true);
                clickTrackersField.setAccessible(true);
                // Impressions are reported as soon as the ad loads, before the video is checked or
                // downloaded; if either field is missing, none are reported.
                HashSet<String> impressionTrackers = (HashSet<String>)impressionTrackersField.get(nativeAd);
                clickTrackers = (HashSet<String>)clickTrackersField.get(nativeAd);
                TrackingRequest.makeTrackingHttpRequest(impressionTrackers, this.outer.controller.ctx);
            } catch (NoSuchFieldException noSuchFieldException) {
                noSuchFieldException.printStackTrace();
            } catch (IllegalAccessException illegalAccessException) {
                illegalAccessException.printStackTrace();
            }
            // Assumes the ad's base ad is a StaticNativeAd; any other kind throws
            // ClassCastException.
            StaticNativeAd staticNativeAd = (StaticNativeAd)nativeAd.getBaseNativeAd();
            // The video URL comes from the ad's custom extra "videourl"; the cached file is named
            // from it inside the cache directory.
            String videoUrl = (String)staticNativeAd.getExtra("videourl");
            String videoFileName = FileUtils.getVideoNameFromUrl(videoUrl);
            File file = new File(FileUtils.getCacheDirectory(this.outer.controller.ctx), videoFileName);
            // Cache hit: the card is built at once, in the same order the download path uses.
            if (file.exists()) {
                Log.i("VideoDownloadTask", videoFileName + " exists");
                ShapeDrawable shapeDrawable = this.outer.controller.setUpVideoPlayer(file.getAbsolutePath());
                TextView textView = this.outer.controller.setUpTitle(staticNativeAd);
                FrameLayout frameLayout = this.outer.controller.setUpCtaButton(staticNativeAd);
                this.outer.controller.setUpOverlay(shapeDrawable, textView, frameLayout, (int)this.outer.originalX, this.outer.originalY, this.outer.modelScreenWidth, this.outer.modelScreenHeight, staticNativeAd, clickTrackers);
                return;
            }
            Log.i("VideoDownloadTask", videoFileName + " we don't have, downloading...");
            // Makes room in the cache before the new download adds a file.
            FileUtils.removeEldestFile(this.outer.controller.ctx, this.outer.cacheSize);
            VideoDownloadTask videoDownloadTask = new VideoDownloadTask(FileUtils.getCacheDirectory(this.outer.controller.ctx), new VideoCachedListener(this, staticNativeAd, clickTrackers));
            videoDownloadTask.execute(videoUrl);
        }
    }

    private static class VideoCachedListener implements VideoDownloadTask.OnVideoCachingCompleteListener {
        final AdLoadListener outer;
        final StaticNativeAd staticNativeAd;
        final HashSet<String> clickTrackers;

        VideoCachedListener(AdLoadListener outer, StaticNativeAd staticNativeAd, HashSet<String> clickTrackers) {
            this.outer = outer;
            this.staticNativeAd = staticNativeAd;
            this.clickTrackers = clickTrackers;
        }

        /**
         * Builds the card once the download finishes, unless a hide came first.
         */
        public void onComplete(String filePath) {
            if (this.outer.outer.controller.isHideCalled) {
                this.outer.outer.controller.isHideCalled = false;
                return;
            }
            // A null or empty path builds no card.
            if (TextUtils.isEmpty(filePath))
                return;
            ShapeDrawable shapeDrawable = this.outer.outer.controller.setUpVideoPlayer(filePath);
            TextView textView = this.outer.outer.controller.setUpTitle(this.staticNativeAd);
            FrameLayout frameLayout = this.outer.outer.controller.setUpCtaButton(this.staticNativeAd);
            this.outer.outer.controller.setUpOverlay(shapeDrawable, textView, frameLayout, (int)this.outer.outer.originalX, this.outer.outer.originalY, this.outer.outer.modelScreenWidth, this.outer.outer.modelScreenHeight, this.staticNativeAd, this.clickTrackers);
        }
    }

    private static class RemoveCardsTask implements Runnable {
        final QuaraDexController controller;

        RemoveCardsTask(QuaraDexController controller) {
            this.controller = controller;
        }

        public void run() {
            // Removes every card but keeps the overlay itself in the activity, ready for the next
            // show.
            this.controller.overlay.removeAllViews();
        }
    }
}
