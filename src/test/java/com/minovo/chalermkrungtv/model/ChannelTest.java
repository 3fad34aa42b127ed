/*
 * Checks that a Channel built from JSON by Gson keeps all five string fields after a round trip
 * through an Android Parcel, with Robolectric supplying a working Parcel on the JVM.
 */
package com.minovo.chalermkrungtv.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Test
    public void survivesParcelWithEveryField() {
        Channel channel = new Gson().fromJson("{\"channelName\":\"Name\",\"channelPicture\":\"picture.png\","
                + "\"channelStream\":\"stream.m3u8\",\"liveStatus\":\"1\",\"livePicture\":\"live.png\"}", Channel.class);
        Parcel parcel = Parcel.obtain();
        channel.writeToParcel(parcel, 0);
        // Reading must start from the beginning, because writing leaves the position at the end of
        // the written data.
        parcel.setDataPosition(0);
        Channel copy = Channel.CREATOR.createFromParcel(parcel);

        assertEquals("Name", copy.getChannelName());
        assertEquals("picture.png", copy.getChannelPicture());
        assertEquals("stream.m3u8", copy.getChannelStream());
        assertEquals("1", copy.getLiveStatus());
        assertEquals("live.png", copy.getLivePicture());
    }
}
