/*
 * Holds one channel's five string fields and moves them between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel carries values by position, not by name. CREATOR is what Android calls to rebuild a
 * Channel, or an array of them, on the receiving side.
 */
package com.minovo.chalermkrungtv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel of the service's list, parsed by Gson from fields of the same names.
 */
public class Channel implements Parcelable {
    private String channelName;
    private String channelPicture;
    private String channelStream;
    private String liveStatus;
    private String livePicture;

    /**
     * Reads back in exactly the order writeToParcel wrote; a new field must be added at the same
     * place in both.
     */
    protected Channel(Parcel in) {
        channelName = in.readString();
        channelPicture = in.readString();
        channelStream = in.readString();
        liveStatus = in.readString();
        livePicture = in.readString();
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    public String getChannelName() {
        return channelName;
    }

    public String getChannelPicture() {
        return channelPicture;
    }

    public String getChannelStream() {
        return channelStream;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public String getLivePicture() {
        return livePicture;
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelName);
        dest.writeString(channelPicture);
        dest.writeString(channelStream);
        dest.writeString(liveStatus);
        dest.writeString(livePicture);
    }
}
