package com.minovo.chalermkrungtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: the channel service, on this machine at the port that
 * service_channel_list names, the window's surfaces and the user's swipes.
 */
final class TestHost {
    static final String JSON = "["
            + "{\"channelName\":\"One\",\"channelPicture\":\"one.png\",\"channelStream\":\"one.m3u8\",\"liveStatus\":\"0\",\"livePicture\":\"\"},"
            + "{\"channelName\":\"Two\",\"channelPicture\":\"two.png\",\"channelStream\":\"two.m3u8\",\"liveStatus\":\"0\",\"livePicture\":\"\"},"
            + "{\"channelName\":\"Three\",\"channelPicture\":\"three.png\",\"channelStream\":\"\",\"liveStatus\":\"1\",\"livePicture\":\"three-live.png\"}]";

    final AtomicInteger requests = new AtomicInteger();
    volatile int status = 200;
    private final HttpServer server;

    TestHost() throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.service_channel_list));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = JSON.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    /** Moves the main looper's clock on by that many ms, running what falls due. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, without moving its clock, until the condition holds (5 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A vertical swipe from fromY to toY, through the activity's window. */
    static void swipe(Activity activity, float fromY, float toY) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Starts the activity as the device does: its preview's surface is created as it shows. */
    static <T extends Activity> ActivityController<T> start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create().start().postCreate(null).resume();
        SurfaceView surfaceView = controller.get().findViewById(R.id.surface_video);
        if (surfaceView != null) {
            createSurface(surfaceView);
        }
        return controller.visible();
    }

    /** Plays the window's part: the surface of this SurfaceView is created. */
    static void createSurface(SurfaceView surfaceView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
