/*
 * Clicks one stubbed MBMediaView again and again, changing its package-private fields h_3, d_3, ai
 * and t.playing between clicks. Each check compares, in order, the messages that the stub's
 * accessors logged under the tag MBMediaView. Field changes carry over to later clicks because the
 * same view is used throughout.
 */
package com.mbridge.msdk.nativex.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MBMediaViewClickTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private List<String> click(MBMediaView mediaView) {
        // Clears the log so that only this click's messages are compared.
        ShadowLog.clear();
        mediaView.performClick();
        return ShadowLog.getLogsForTag("MBMediaView").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void clickGoesTheWayTheFieldsSay() {
        MBMediaView mediaView = new MBMediaView(activity);
        activity.addContentView(mediaView, new FrameLayout.LayoutParams(100, 100));

        // With every field at its default, access$7500 is expected to receive the activity itself,
        // the context the view was built with.
        assertEquals(Arrays.asList("access$10000 ran", "access$7500 ran with " + Activity.class.getName()), click(mediaView));

        // Setting ai is expected to change the context that reaches access$7500, here to the
        // Application.
        mediaView.ai = activity.getApplication();
        assertEquals(Arrays.asList("access$10000 ran", "access$7500 ran with " + activity.getApplication().getClass().getName()), click(mediaView));

        // With h_3 set, the click is expected to skip access$10000 and log the fullscreen path
        // instead.
        mediaView.h_3 = true;
        assertEquals(Arrays.asList("fullScreenShowUI", "access$10200 ran"), click(mediaView));

        mediaView.h_3 = false;
        mediaView.d_3 = true;
        // d_3 set with t.playing false is expected to stop after access$10000 with the loading
        // message.
        assertEquals(Arrays.asList("access$10000 ran", "is loading or no playing return;"), click(mediaView));

        mediaView.t.playing = true;
        assertEquals(Arrays.asList("access$10000 ran", "access$10100 ran"), click(mediaView));
    }
}
