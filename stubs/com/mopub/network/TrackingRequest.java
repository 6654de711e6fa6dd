package com.mopub.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/** Stand-in for the MoPub ad SDK's tracking request: a GET to each tracker URL, sent in the background by Volley. */
public class TrackingRequest {
    private static RequestQueue requestQueue;

    public static void makeTrackingHttpRequest(Iterable<String> urls, Context context) {
        RequestQueue queue = queue(context);
        for (String url : urls) {
            StringRequest request = new StringRequest(Request.Method.GET, url, null, null);
            request.setShouldCache(false);
            queue.add(request);
        }
    }

    private static RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
