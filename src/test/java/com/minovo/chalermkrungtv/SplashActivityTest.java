/*
 * Checks SplashActivity's timing and network check on the main looper's clock alone. With a
 * network, ChannelActivity starts at exactly 2500 ms and the splash finishes. Without one, the
 * error panel shows, and each retry shows the progress for 1000 ms before checking again. Every
 * check requires one view of the logo, error panel and progress to be VISIBLE and the other two
 * GONE.
 */
package com.minovo.chalermkrungtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Frames take no time, so that the clock moves only as far as each test says.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
    }

    private static void assertOnlyVisible(SplashActivity splash, int id) {
        // An id outside these three would expect all of them GONE.
        for (int view : new int[]{R.id.img_logo, R.id.linear_error, R.id.progress_video}) {
            assertEquals(view == id ? View.VISIBLE : View.GONE, splash.findViewById(view).getVisibility());
        }
    }

    @Test
    public void withNetworkOpensChannelsAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOnlyVisible(splash, R.id.img_logo);

        // At 2499 ms nothing has started; one more ms reaches 2500, when ChannelActivity opens.
        TestHost.idleFor(2499);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestHost.idleFor(1);
        assertEquals(ChannelActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkShowsErrorAndRetries() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadowConnectivity = shadowOf(connectivityManager);
        // Keeps the real network info so it can be restored later in the test.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // Raftel.isNetwork reads a null active network as no connection.
        shadowConnectivity.setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After the 2500 ms splash wait, the check fails and the error panel takes the logo's
        // place.
        TestHost.idleFor(2500);
        assertOnlyVisible(splash, R.id.linear_error);

        // A retry swaps the error panel for the progress at once.
        splash.findViewById(R.id.btn_retry).performClick();
        assertOnlyVisible(splash, R.id.progress_video);
        // The recheck falls due 1000 ms after the tap: progress still shows at 999 ms, and the
        // error returns at 1000 ms.
        TestHost.idleFor(999);
        assertOnlyVisible(splash, R.id.progress_video);
        TestHost.idleFor(1);
        assertOnlyVisible(splash, R.id.linear_error);

        // With the network restored, the next retry's check passes after 1000 ms and the logo
        // returns; another 2500 ms then leads to ChannelActivity.
        shadowConnectivity.setActiveNetworkInfo(network);
        splash.findViewById(R.id.btn_retry).performClick();
        TestHost.idleFor(1000);
        assertOnlyVisible(splash, R.id.img_logo);
        TestHost.idleFor(2500);
        assertEquals(ChannelActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
