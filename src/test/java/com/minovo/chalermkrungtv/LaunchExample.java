package com.minovo.chalermkrungtv;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minovo.chalermkrungtv.common.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;


/**
 * The start, under Robolectric as the device: it launches the app as the launcher would, lets time
 * pass, plays the window and the media player, and prints what the channel screen shows. Start the
 * channel service's stand-in first (see the README), then: mvn test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    private MediaPlayer player;

    private static Activity start(Intent intent) throws ClassNotFoundException {
        return TestHost.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    @Test
    public void launch() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);

        Application application = RuntimeEnvironment.getApplication();
        Activity splash = start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        TestHost.idleFor(3000);
        Activity screen = start(shadowOf(splash).getNextStartedActivity());

        // Time goes on while the list is awaited, so that a failed request is asked again.
        RecyclerView recycler = screen.findViewById(R.id.recycler_channel);
        for (int i = 0; i < 100 && recycler.getAdapter() == null; i++) {
            Thread.sleep(50);
            TestHost.idleFor(500);
        }
        assertNotNull("no channel list came from " + application.getString(R.string.service_channel_list), recycler.getAdapter());

        System.out.println(screen.getClass().getSimpleName() + ": " + ((BaseActivity) screen).getSupportActionBar().getTitle());
        for (int i = 0; i < recycler.getChildCount(); i++) {
            System.out.println("row " + i + ": " + ((TextView) recycler.getChildAt(i).findViewById(R.id.txt_channel_name)).getText());
        }
        if (screen.findViewById(R.id.img_poster).getVisibility() == View.VISIBLE) {
            System.out.println("preview: live poster");
        } else {
            System.out.println("preview plays " + ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource") + (player.isPlaying() ? "" : " (not started)"));
        }
    }
}
