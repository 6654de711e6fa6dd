/*
 * Runs the cross-promo flow once under Robolectric. It makes a resumed activity UnityPlayer's
 * current activity, creates the controller and has a local PromoServer offer an ad for
 * knots_promo. It then calls showCrossPromo and pumps the main looper until a card appears,
 * printing its texts, margins and video path, the paths the server saw, and the card count after
 * hiedCrossPromo. Last, it clicks a stubbed MBMediaView and prints what that click logged.
 */
package com.quaradex;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.mbridge.msdk.nativex.view.MBMediaView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the game's part (its Unity activity and the C# calls) under Robolectric and
 * prints what the cross-promo card shows. It asserts nothing and is no test; the README starts it
 * with `mvn -B test -Dtest=CrossPromoExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the controller is created, in the place where the game's engine would hold
        // its activity.
        UnityPlayer.currentActivity = activity;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Printed because the card's margins printed below are derived from this screen size.
        System.out.println("screen: " + metrics.widthPixels + " x " + metrics.heightPixels + " px");

        QuaraDexController controller = QuaraDexController.create(activity);
        PromoServer server = new PromoServer();
        // The ad must be registered before showCrossPromo, because the MoPubNative stub reads its
        // ad map when the request is made.
        server.giveAd("knots_promo", "/video/knots_promo.mp4");
        System.out.println("showCrossPromo(540, -480, 1080, 1920, \"knots_promo\", 3)");
        controller.showCrossPromo(540, -480, 1080, 1920, "knots_promo", 3);
        // The ad answer and the download result both arrive as posts to the main looper, so
        // waitFor has to idle it. After ten seconds without a card, it prints the other branch.
        if (!PromoServer.waitFor(() -> controller.overlay.getChildCount() > 0)) {
            System.out.println("no card was shown");
        } else {
            // Child 0 is the VideoView, child 1 the title, and child 2 a group whose child 1 holds
            // the call-to-action text.
            ViewGroup card = (ViewGroup) controller.overlay.getChildAt(0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) card.getLayoutParams();
            System.out.println("card: title \"" + ((TextView) card.getChildAt(1)).getText()
                    + "\", call-to-action \"" + ((TextView) ((ViewGroup) card.getChildAt(2)).getChildAt(1)).getText()
                    + "\", left margin " + params.leftMargin + " px, top margin " + params.topMargin + " px");
            System.out.println("video: " + shadowOf((VideoView) card.getChildAt(0)).getVideoPath());
        }
        // Tracker requests go out on Volley's background threads, so an impression hit may not be
        // listed yet when this prints.
        System.out.println("server was asked for: " + server.hits);

        controller.hiedCrossPromo();
        System.out.println("hiedCrossPromo(): the overlay holds " + controller.overlay.getChildCount() + " cards");
        server.stop();

        MBMediaView mediaView = new MBMediaView(activity);
        activity.addContentView(mediaView, new FrameLayout.LayoutParams(100, 100));
        // The click goes through the stub's click handler, and each accessor it reaches logs one
        // line under the tag MBMediaView.
        mediaView.performClick();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MBMediaView")) {
            System.out.println("media view click: " + item.msg);
        }
    }
}
