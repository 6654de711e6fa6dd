package com.quaradex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The ad server's and the video host's part for the example and the tests: an HTTP server on
 * 127.0.0.1 at a port the system gives, serving a video under /video/, answering 404 elsewhere
 * but for the trackers, and noting every path asked for.
 */
class PromoServer {
    static final byte[] VIDEO = "not a real video, but the bytes to cache".getBytes();

    private final HttpServer server;
    final List<String> hits = new CopyOnWriteArrayList<>();

    PromoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            byte[] body = path.startsWith("/video/") ? VIDEO : new byte[0];
            int status = path.startsWith("/video/") || path.startsWith("/track/") ? 200 : 404;
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Gives the ad SDK's stand-in an ad for the creative, with its video at videoPath on this server. */
    void giveAd(String creativeName, String videoPath) {
        StaticNativeAd ad = new StaticNativeAd("Title of " + creativeName, "PLAY", "https://store.example/" + creativeName);
        ad.addExtra("videourl", url(videoPath));
        MoPubNative.setAd(creativeName, new NativeAd(ad,
                Collections.singleton(url("/track/impression/" + creativeName)),
                Collections.singleton(url("/track/click/" + creativeName))));
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
