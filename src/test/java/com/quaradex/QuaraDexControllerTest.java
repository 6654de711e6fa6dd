/*
 * Tests QuaraDexController under Robolectric against a fresh PromoServer for each test. setUp
 * builds a resumed activity, makes it UnityPlayer's current activity and creates the controller;
 * tearDown stops the server. The tests call showCrossPromo and hiedCrossPromo and run the main
 * looper, directly or through waitFor, so that posted ad answers and download results arrive. They
 * then check the overlay's cards, the cache folder, the server's hit list and Robolectric's
 * shadows of the video view, media player and started intents. Two tests replace the AsyncTask
 * executor with a PausedExecutorService to decide when downloads run.
 */
package com.quaradex;

import static com.quaradex.PromoServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.NetworkDispatcher;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QuaraDexControllerTest {
    private PromoServer server;
    /**
     * Kept so a test can pause and resume the activity after the card is shown.
     */
    private ActivityController<Activity> activityController;
    private Activity activity;
    private QuaraDexController controller;

    @Before
    public void setUp() throws Exception {
        server = new PromoServer();
        activityController = Robolectric.buildActivity(Activity.class).setup();
        activity = activityController.get();
        UnityPlayer.currentActivity = activity;
        controller = QuaraDexController.create(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the card at the old child count, so the helper also works when the overlay already
     * holds cards. It fails the test if none arrives within ten seconds.
     */
    private ViewGroup showAndWaitForCard(String creativeName) throws InterruptedException {
        int before = controller.overlay.getChildCount();
        // The margin checks in the first test expect this y of -960.7 to place the card like 960
        // would.
        controller.showCrossPromo(540, -960.7f, 1080, 1920, creativeName, 3);
        assertTrue("no card", waitFor(() -> controller.overlay.getChildCount() > before));
        return (ViewGroup) controller.overlay.getChildAt(before);
    }

    /**
     * Counts live Volley network threads, so a test can tell whether showing a card started a new
     * request queue.
     */
    private static long networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * Writes the video into the cache before the show, so the controller finds it already there.
     */
    private File cachedVideo(String name) throws Exception {
        File file = new File(FileUtils.getCacheDirectory(activity), name);
        Files.write(file.toPath(), PromoServer.VIDEO);
        return file;
    }

    @Test
    public void showDownloadsTheVideoFiresImpressionsAndShowsTheCard() throws Exception {
        // The query is not part of the last path segment, so the cached file is fresh.mp4. The
        // server records only the path, which is why the hit checked below has no query.
        server.giveAd("fresh", "/video/fresh.mp4?sig=1");
        ViewGroup card = showAndWaitForCard("fresh");

        assertEquals(activity.findViewById(android.R.id.content), controller.overlay.getParent());
        assertEquals("Title of fresh", ((TextView) card.getChildAt(1)).getText().toString());
        assertEquals("PLAY", ((TextView) ((ViewGroup) card.getChildAt(2)).getChildAt(1)).getText().toString());
        assertEquals(Color.WHITE, ((ShapeDrawable) card.getBackground()).getPaint().getColor());
        // 320 x 470 px screen: 320 * 540 / 1080 and 470 * 960 / 1920.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) card.getLayoutParams();
        assertEquals(160, params.leftMargin);
        assertEquals(235, params.topMargin);

        File video = new File(FileUtils.getCacheDirectory(activity), "fresh.mp4");
        VideoView videoView = (VideoView) card.getChildAt(0);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        assertArrayEquals(PromoServer.VIDEO, Files.readAllBytes(video.toPath()));
        assertTrue(server.hits.contains("/video/fresh.mp4"));
        // Waited for because tracker requests are sent on Volley's background threads, not on the
        // main looper.
        assertTrue(waitFor(() -> server.hits.contains("/track/impression/fresh")));

        MediaPlayer player = new MediaPlayer();
        // Feeds a new MediaPlayer to the listener that the controller set on the VideoView. The
        // test expects it to be muted on both channels and set to loop.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        ShadowMediaPlayer shadowPlayer = shadowOf(player);
        assertEquals(0f, shadowPlayer.getLeftVolume(), 0f);
        assertEquals(0f, shadowPlayer.getRightVolume(), 0f);
        assertTrue(player.isLooping());
    }

    @Test
    public void showFromTheCacheDownloadsNothing() throws Exception {
        File video = cachedVideo("cached.mp4");
        server.giveAd("cached", "/video/cached.mp4");
        controller.showCrossPromo(540, 960, 1080, 1920, "cached", 3);
        // One idle is enough: the stub posts the ad answer, and since the video is cached, no
        // download has to run.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup card = (ViewGroup) controller.overlay.getChildAt(0);
        assertEquals(video.getAbsolutePath(), shadowOf((VideoView) card.getChildAt(0)).getVideoPath());
        assertFalse(server.hits.contains("/video/cached.mp4"));
    }

    @Test
    public void clickFiresClickTrackersAndOpensTheDestination() throws Exception {
        cachedVideo("clicked.mp4");
        server.giveAd("clicked", "/video/clicked.mp4");
        ViewGroup card = showAndWaitForCard("clicked");
        // The impression has been sent by now, but no click tracker has been hit.
        assertFalse(server.hits.contains("/track/click/clicked"));

        // Expected to start an ACTION_VIEW intent for the ad's click destination and to hit the
        // click tracker in the background.
        card.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://store.example/clicked", intent.getDataString());
        assertTrue(waitFor(() -> server.hits.contains("/track/click/clicked")));
    }

    @Test
    public void videoPausesAndResumesWithTheActivity() throws Exception {
        cachedVideo("paused.mp4");
        server.giveAd("paused", "/video/paused.mp4");
        ShadowVideoView video = shadowOf((VideoView) showAndWaitForCard("paused").getChildAt(0));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The activity's lifecycle is expected to pause the video and then start it again.
        activityController.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        activityController.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void hideRemovesTheCardsAndDropsWhatIsStillComing() throws Exception {
        // Downloads wait in this executor until runAll, so a hide can land between the ad's answer
        // and the download's result.
        PausedExecutorService downloads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        cachedVideo("shown.mp4");
        server.giveAd("shown", "/video/shown.mp4");
        server.giveAd("late", "/video/late.mp4");
        showAndWaitForCard("shown");
        controller.hiedCrossPromo();
        assertEquals(0, controller.overlay.getChildCount());
        long dispatchers = networkDispatchers();
        // A show after a hide shows again, and its play image starts no more threads.
        showAndWaitForCard("shown");
        assertEquals(dispatchers, networkDispatchers());
        controller.hiedCrossPromo();

        // The ad is still coming.
        controller.showCrossPromo(540, 960, 1080, 1920, "shown", 3);
        controller.hiedCrossPromo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, controller.overlay.getChildCount());

        // The ad is in, the video still coming.
        controller.showCrossPromo(540, 960, 1080, 1920, "late", 3);
        shadowOf(Looper.getMainLooper()).idle();
        controller.hiedCrossPromo();
        // Only the "late" download was queued, because shown.mp4 was already cached. Its result is
        // delivered after the hide by the next idle.
        assertEquals(1, downloads.runAll());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, controller.overlay.getChildCount());
    }

    @Test
    public void errorPathsShowNoCard() throws Exception {
        // No ad for the creative: a hide that came during the request is forgotten.
        controller.showCrossPromo(540, 960, 1080, 1920, "unknown", 3);
        controller.hiedCrossPromo();
        shadowOf(Looper.getMainLooper()).idle();
        // The hide flag is expected to be cleared when the ad request fails with no fill, so it
        // cannot cancel a later show.
        assertFalse(controller.isHideCalled);
        assertEquals(0, controller.overlay.getChildCount());

        // The download fails: nothing is cached.
        PausedExecutorService downloads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        // PromoServer answers 404 outside /video/ and /track/, so the download task returns null
        // and creates no file.
        server.giveAd("missing", "/gone/missing.mp4");
        controller.showCrossPromo(540, 960, 1080, 1920, "missing", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads.runAll());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.hits.contains("/gone/missing.mp4"));
        assertEquals(0, controller.overlay.getChildCount());
        assertFalse(new File(FileUtils.getCacheDirectory(activity), "missing.mp4").exists());

        // An overlay that holds two cards discards a third.
        for (String name : new String[] {"one", "two", "three"}) {
            // Each video is cached, so every show completes within a single idle with no download.
            cachedVideo(name + ".mp4");
            server.giveAd(name, "/video/" + name + ".mp4");
            controller.showCrossPromo(540, 960, 1080, 1920, name, 3);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The failed "missing" show added nothing, so these are the cards for "one" and "two".
        assertEquals(2, controller.overlay.getChildCount());
    }

    @Test
    public void removeEldestFileMakesRoomOnlyWhenTheCacheIsFull() throws Exception {
        File eldest = cachedVideo("a.mp4");
        File newer = cachedVideo("b.mp4");
        // Times are set explicitly so the eldest file does not depend on write timing.
        eldest.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);

        // Two files is fewer than a cacheSize of 3, so nothing is deleted. With a cacheSize of 2,
        // the check 2 < 2 is false, so a.mp4 at 1,000,000 ms is deleted.
        FileUtils.removeEldestFile(activity, 3);
        assertTrue(eldest.exists());

        FileUtils.removeEldestFile(activity, 2);
        assertFalse(eldest.exists());
        assertTrue(newer.exists());
    }
}
