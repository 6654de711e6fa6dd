package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.view.View;

import com.mbridge.msdk.foundation.tools.o;

/**
 * Stand-in for the com.mbridge ad SDK's media view: the fields and accessors that its click handler
 * MBMediaView$10 uses. Each accessor logs that it ran, so a run sees which way a click went.
 */
public class MBMediaView extends View {
    private static final String TAG = "MBMediaView";

    boolean h_3;
    boolean d_3;
    MediaPlayerView t;
    View B;
    Context ai;

    public MBMediaView(Context context) {
        super(context);
        t = new MediaPlayerView(context);
        setOnClickListener(new MBMediaView$10(this));
    }

    static void access$10000(MBMediaView view) {
        o.b(TAG, "access$10000 ran");
    }

    static void access$10100(MBMediaView view) {
        o.b(TAG, "access$10100 ran");
    }

    static void access$10200(MBMediaView view) {
        o.b(TAG, "access$10200 ran");
    }

    static void access$7500(MBMediaView view, Context context) {
        o.b(TAG, "access$7500 ran with " + context.getClass().getName());
    }
}
