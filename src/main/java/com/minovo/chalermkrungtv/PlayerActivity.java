/*
 * Plays the selected channel full screen and lets a vertical swipe step through the channel list
 * received from ChannelActivity. surfaceCreated builds the player, shows the channel label and
 * starts the current channel. A swipe changes mCurrentChannel at once but only restarts the label
 * timer and the preview timer. The stream switches when the preview timer finishes, so quick
 * swipes merge into one switch. Back returns the last index to ChannelActivity as the activity
 * result.
 */
package com.minovo.chalermkrungtv;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minovo.chalermkrungtv.common.BaseActivity;
import com.minovo.chalermkrungtv.model.Channel;

import java.io.IOException;
import java.util.ArrayList;

public class PlayerActivity extends BaseActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
    private Context mContext;

    private FrameLayout mFrameVideo;
    private SurfaceView mSurfaceVideo;
    private ProgressBar mProgressVideo;
    private ImageView mImgPoster;

    private LinearLayout mLinearChannelLabel;
    private ImageView mImgChannelLogo;
    private TextView mTxtChannelName;

    private MediaPlayer mMediaPlayer;
    private ArrayList<Channel> mChannelList;
    private int mCurrentChannel;

    private TimerLabelChannel mTimerLabelChannel;
    private TimerPreviewChannel mTimerPreviewChannel;

    /**
     * Y positions of the last touch down and touch up; comparing them picks the swipe direction.
     */
    private float y1, y2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        initContext();
        initParams();
        initViews();
        initTimers();
        initSurface();
    }

    private void initContext() {
        mContext = getApplicationContext();
    }

    private void initParams() {
        // Both extras are expected as put by ChannelActivity's onClick; the index is used as is to
        // look up mChannelList.
        mChannelList = getIntent().getExtras().getParcelableArrayList("channelList");
        mCurrentChannel = getIntent().getExtras().getInt("currentChannel");
    }

    private void initViews() {
        mFrameVideo = findViewById(R.id.frame_video);
        mSurfaceVideo = findViewById(R.id.surface_video);
        mProgressVideo = findViewById(R.id.progress_video);
        mImgPoster = findViewById(R.id.img_poster);

        mLinearChannelLabel = findViewById(R.id.linear_channel_label);
        mImgChannelLogo = findViewById(R.id.img_channel_logo);
        mTxtChannelName = findViewById(R.id.txt_channel_name);
    }

    private void hideLoading() {
        mProgressVideo.setVisibility(View.GONE);
    }

    private void showLoading() {
        mProgressVideo.setVisibility(View.VISIBLE);
    }

    private void upperChannel() {
        // Stops at the last index, so a swipe up on the last channel changes nothing; with 5
        // channels the index tops out at 4.
        if (mCurrentChannel < mChannelList.size() - 1) {
            mCurrentChannel++;

            // Restarting the label timer shows the new channel's logo and name on its first tick.
            mTimerLabelChannel.start();

            // Cancelling and restarting resets the 2000 ms wait, so startVideo runs only after the
            // last swipe in a burst: swipes at 0 and 1500 ms start the video at 3500 ms.
            if (mTimerPreviewChannel.getCounting()) {
                mTimerPreviewChannel.cancel();
                mTimerPreviewChannel.start();
            } else {
                mTimerPreviewChannel.start();
            }
        }
    }

    private void lowerChannel() {
        // Stops at index 0, mirroring the upper bound in upperChannel.
        if (mCurrentChannel > 0) {
            mCurrentChannel--;

            mTimerLabelChannel.start();

            if (mTimerPreviewChannel.getCounting()) {
                mTimerPreviewChannel.cancel();
                mTimerPreviewChannel.start();
            } else {
                mTimerPreviewChannel.start();
            }
        }
    }

    private void initTimers() {
        // Preview waits 2000 ms, ticking every 300; the label stays for 10000 ms, ticking every
        // 500.
        mTimerPreviewChannel = new TimerPreviewChannel(2000, 300);
        mTimerLabelChannel = new TimerLabelChannel(10000, 500);
    }

    private class TimerPreviewChannel extends CountDownTimer {
        /**
         * Set on each tick and cleared on finish; upperChannel and lowerChannel read it to decide
         * whether to cancel before restarting.
         */
        private boolean isCounting = false;

        public TimerPreviewChannel(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isCounting = true;
        }

        @Override
        public void onFinish() {
            isCounting = false;
            // The only place where a swipe reaches the player.
            startVideo();
        }

        public boolean getCounting() {
            return isCounting;
        }
    }

    private class TimerLabelChannel extends CountDownTimer {

        public TimerLabelChannel(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Only ticks while more than 9500 ms remain fill and show the label: the first tick,
            // at about 10000 ms left, does, and ticks from about 9500 ms onward do not.
            if (millisUntilFinished > 9500) {
                Glide.with(mContext).load(mChannelList.get(mCurrentChannel).getChannelPicture()).into(mImgChannelLogo);
                mTxtChannelName.setText(mChannelList.get(mCurrentChannel).getChannelName());
                mLinearChannelLabel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinish() {
            // INVISIBLE hides the label while keeping its space in the layout.
            mLinearChannelLabel.setVisibility(View.INVISIBLE);
        }

    }

    private void initSurface() {
        SurfaceHolder videoHolder = mSurfaceVideo.getHolder();
        videoHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDisplay(holder);

        // Label first, so the channel name shows while the stream prepares.
        mTimerLabelChannel.start();
        startVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void startVideo() {
        // Same choice as in ChannelActivity: status "1" shows the live picture, and any other
        // value plays the stream.
        if (mChannelList.get(mCurrentChannel).getLiveStatus().equals("1")) {
            arriveLive();
        } else {
            playVideo();
        }
    }

    private void arriveLive() {
        mMediaPlayer.reset();

        Glide.with(mContext).load(mChannelList.get(mCurrentChannel).getLivePicture()).error(android.R.color.black).into(mImgPoster);
        mImgPoster.setVisibility(View.VISIBLE);
    }

    private void playVideo() {
        // reset lets the same player take the new channel's source after a swipe.
        mMediaPlayer.reset();

        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(mChannelList.get(mCurrentChannel).getChannelStream());
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync(); // prepare async to not block main thread
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnPreparedListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mImgPoster.setVisibility(View.GONE);
        hideLoading();
        mMediaPlayer.start();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d("debugging", "onInfo: " + what);

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                showLoading();
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                hideLoading();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        switch (touchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for ACTION_DOWN below is what keeps the ACTION_UP of the same
                // gesture coming here.
                y1 = touchEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                y2 = touchEvent.getY();
                // Screen Y grows downward, so y1 < y2 means the finger moved down; equal values,
                // as in a tap, change nothing.
                if (y1 < y2) {
                    // swipe down: previous channel
                    lowerChannel();
                }
                if (y1 > y2) {
                    // swipe up: next channel
                    upperChannel();
                }
                break;
            default:
                return super.onTouchEvent(touchEvent);
        }
        return true;
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Timers are cancelled before the player is released so that neither can fire once the
        // player is gone.
        mTimerLabelChannel.cancel();
        mTimerPreviewChannel.cancel();
        releaseMediaPlayer();
    }

    @Override
    public void onBackPressed() {
        // Reuses the launching intent as the result; ChannelActivity reads recentChannel from it
        // when resultCode is RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("recentChannel", mCurrentChannel);
        setResult(RESULT_OK, intent);
        finish();
    }
}
