package com.mbridge.msdk.foundation.tools;

import android.util.Log;

/** Stand-in for the com.mbridge ad SDK's logger, handed on to android.util.Log. */
public final class o {
    public static void b(String tag, String message) {
        Log.d(tag, message);
    }

    public static void a(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
