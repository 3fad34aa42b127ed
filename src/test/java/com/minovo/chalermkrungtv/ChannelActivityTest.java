/*
 * Drives ChannelActivity under Robolectric against TestHost's local service, which returns three
 * channels: One and Two with streams, and Three marked live with a poster and no stream. Each test
 * starts the activity through TestHost.start, so the preview's surface is created as on a device,
 * and then moves the main looper by hand. The shadow player takes 100 ms to prepare and throws on
 * calls made in the wrong state. Any out-of-order call in these flows therefore fails the test.
 */
package com.minovo.chalermkrungtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
    private TestHost host;
    private MediaPlayer player;
    private ActivityController<ChannelActivity> controller;
    private ChannelActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // Every data source reports 60000 ms of length and takes 100 ms to prepare, which is why
        // the tests idle 100 ms after a tap.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        // Like the device's, the player throws on calls in the wrong state.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            // Each new MediaPlayer replaces the field, so player is always the last one created,
            // and that is the one the assertions read.
            player = mediaPlayer;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    @After
    public void tearDown() {
        // Each test's setUp binds the same port, so the server has to stop before the next test.
        host.stop();
    }

    private void startChannels() {
        controller = TestHost.start(ChannelActivity.class, null);
        activity = controller.get();
    }

    private void receiveChannels() throws InterruptedException {
        startChannels();
        // Polls the main looper until the list has arrived and an adapter is set, then lets 100 ms
        // pass so the first stream finishes preparing.
        TestHost.waitFor(() -> recycler().getAdapter() != null);
        TestHost.idleFor(100);
    }

    private RecyclerView recycler() {
        return activity.findViewById(R.id.recycler_channel);
    }

    private SurfaceView surface() {
        return activity.findViewById(R.id.surface_video);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private View row(int position) {
        // Returns a holder only for rows that are laid out.
        return recycler().findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertPlaying(String stream) {
        assertEquals(DataSource.toDataSource(stream), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void listFillsRowsBelowTheActionBar() throws Exception {
        startChannels();
        // The title is the app name led by two spaces, and the progress is expected to show until
        // the list arrives.
        assertEquals("  " + activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, visibility(R.id.progress_video));
        TestHost.waitFor(() -> recycler().getAdapter() != null);

        String[] names = {"One", "Two", "Three"};
        assertEquals(names.length, recycler().getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(i).findViewById(R.id.txt_channel_name)).getText().toString());
        }
    }

    @Test
    public void failedListIsAskedForAgainAfterPause() throws Exception {
        // With every request answered 500, the first list request fails.
        host.status = 500;
        startChannels();
        TestHost.waitFor(() -> host.requests.get() == 1);
        long failed = SystemClock.uptimeMillis();
        // Up to 100 rounds of 100 ms on the looper's clock; the test expects one more request, and
        // no sooner than 3000 ms after the first failed.
        for (int i = 0; i < 100 && host.requests.get() == 1; i++) {
            TestHost.idleFor(100);
            Thread.sleep(20);
        }
        assertEquals(2, host.requests.get());
        assertTrue(SystemClock.uptimeMillis() - failed >= 3000);
    }

    @Test
    public void previewPlaysStreamShowsLivePosterAndSwitchesOnTap() throws Exception {
        receiveChannels();
        assertPlaying("one.m3u8");
        assertEquals(View.GONE, visibility(R.id.progress_video));

        // Each tap switches, even while the stream before it still prepares.
        row(0).performClick();
        row(1).performClick();
        // 100 ms is the preparation delay set in setUp.
        TestHost.idleFor(100);
        assertPlaying("two.m3u8");

        row(0).performClick();
        // Three has liveStatus 1 and an empty stream; for it the test expects the live poster and
        // no playback.
        row(2).performClick();
        TestHost.idleFor(100);
        assertEquals(View.VISIBLE, visibility(R.id.img_poster));
        assertFalse(player.isPlaying());
    }

    @Test
    public void previewWaitsForBothTheListAndTheSurface() throws Exception {
        host.status = 500;
        // Built without TestHost.start, so no surface exists yet, and with status 500 no list
        // arrives by itself.
        controller = Robolectric.buildActivity(ChannelActivity.class).setup();
        activity = controller.get();
        surface().performClick();
        // A tap on the preview before anything plays must not open another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The list is handed in directly and then the surface is created; One is expected to play
        // only once both are there.
        activity.onServiceChannelListSuccess(TestHost.JSON);
        TestHost.createSurface(surface());
        TestHost.idleFor(100);
        assertPlaying("one.m3u8");

        // Left before the list arrives, back, and left again as it arrives.
        startChannels();
        controller.pause().stop().restart().resume();
        TestHost.createSurface(surface());
        controller.pause().stop();
        // A list that arrives while the activity is stopped must not drive the player into a
        // wrong-state call, which would throw here.
        activity.onServiceChannelListSuccess(TestHost.JSON);
    }

    @Test
    public void bufferingShowsAndHidesProgress() throws Exception {
        receiveChannels();
        // The info codes are fed straight to the player's listener, as a stream would send them.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, visibility(R.id.progress_video));
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, visibility(R.id.progress_video));
    }

    @Test
    public void previewOpensPlayerAndBackResumesOnRecentChannel() throws Exception {
        receiveChannels();
        row(1).performClick();
        // With Two selected, a tap on the preview is expected to start PlayerActivity, and the
        // next line checks that intent.
        surface().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();

        PlayerActivity playerActivity = TestHost.start(PlayerActivity.class, intent).get();
        // A swipe up from y 500 to 100 in the player moves from Two to Three.
        TestHost.swipe(playerActivity, 500, 100);
        playerActivity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(playerActivity).getResultCode());

        // Hands PlayerActivity's result intent to the list screen as its activity result.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(playerActivity).getResultIntent());
        controller.restart().resume();
        TestHost.createSurface(surface());
        // The preview resumes on the channel reached in the player, which is Three, the live one,
        // so the poster shows.
        assertEquals(View.VISIBLE, visibility(R.id.img_poster));
    }
}
