/*
 * Checks PlayerActivity's swipe navigation on the main looper's clock alone. The test opens the
 * player on channel 0 of TestHost's three channels, which travel as a parcelled list together with
 * the start index. It then swipes and asserts when the label changes and when the loaded stream
 * follows. Streams take 3000 ms to prepare, so later loads happen while an earlier stream is still
 * preparing, and the shadow player throws on any wrong-state call.
 */
package com.minovo.chalermkrungtv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minovo.chalermkrungtv.model.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private MediaPlayer player;
    private PlayerActivity activity;

    private void assertLabel(String name) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_channel_label).getVisibility());
        assertEquals(name, ((TextView) activity.findViewById(R.id.txt_channel_name)).getText().toString());
    }

    private void assertStream(String stream) {
        assertEquals(DataSource.toDataSource(stream), shadowOf(player).getDataSource());
    }

    @Test
    public void swipesStepThroughChannelsAndLoadTheOneReachedAfterPause() {
        // Frames take no time, so that the clock moves only as far as the test says.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // Streams take 3 s to prepare, so that Two and Three are loaded while the one before prepares.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 3000));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = mediaPlayer;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // Parsed with Gson from the same JSON the service returns, so these are the list screen's
        // channels.
        ArrayList<Channel> channels = new Gson().fromJson(TestHost.JSON, new TypeToken<ArrayList<Channel>>() {}.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putParcelableArrayListExtra("channelList", channels).putExtra("currentChannel", 0);
        activity = TestHost.start(PlayerActivity.class, intent).get();
        assertLabel("One");
        assertStream("one.m3u8");

        // A swipe up, from y 500 to 100, steps to the next channel, and the label shows it at
        // once.
        TestHost.swipe(activity, 500, 100);
        TestHost.idleFor(0);
        assertLabel("Two");
        // The stream follows 2000 ms after the swipe: at 1999 ms One is still loaded, and at 2000
        // ms Two is.
        TestHost.idleFor(1999);
        assertStream("one.m3u8");
        TestHost.idleFor(1);
        assertStream("two.m3u8");

        // From Two, two swipes up reach Three and then try to pass the end; the label stays at
        // Three, so stepping stops at the last channel.
        for (int i = 0; i < 2; i++) {
            TestHost.swipe(activity, 500, 100);
        }
        TestHost.idleFor(0);
        assertLabel("Three");
        // Three is live with no stream, so its poster is expected once the wait has passed.
        TestHost.idleFor(3000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_poster).getVisibility());
        // From Three, two swipes down reach One; the third one stays at the first channel.
        for (int i = 0; i < 3; i++) {
            TestHost.swipe(activity, 100, 500);
        }
        TestHost.idleFor(0);
        assertLabel("One");
        // With no further swipes, the label is expected to be INVISIBLE within 10000 ms.
        TestHost.idleFor(10000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear_channel_label).getVisibility());
    }
}
