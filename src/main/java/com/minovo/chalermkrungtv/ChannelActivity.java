/*
 * Shows the channel list with a small preview player, and opens a full-screen player when the
 * preview is tapped. onCreate requests the list through ServiceChannelList and registers for
 * surface callbacks. The list reply and surfaceCreated can arrive in either order, so whichever
 * comes second starts the preview, and isRecent marks that a start is still owed. mCurrentChannel
 * is the shared selection: list taps and the result from PlayerActivity write it, and startVideo
 * reads it. onPause releases the player and sets isRecent, so the next surfaceCreated builds a new
 * MediaPlayer and replays the selected channel.
 */
package com.minovo.chalermkrungtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minovo.chalermkrungtv.adapter.ChannelListAdapter;
import com.minovo.chalermkrungtv.common.BaseActivity;
import com.minovo.chalermkrungtv.model.Channel;
import com.minovo.chalermkrungtv.service.ServiceChannelList;
import com.minovo.chalermkrungtv.tools.DividerItemDecoration;
import com.minovo.chalermkrungtv.utils.Raftel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends BaseActivity implements View.OnClickListener, ServiceChannelList.ServiceChannelListCallback, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, ChannelListAdapter.OnItemClickListener {
    private Context mContext;

    private FrameLayout mFrameVideo;
    private SurfaceView mSurfaceVideo;
    private ProgressBar mProgressVideo;
    private ImageView mImgPoster;

    private RecyclerView mRecyclerChannel;
    private ChannelListAdapter mRecyclerChannelAdapter;

    private MediaPlayer mMediaPlayer;
    private ArrayList<Channel> mChannelList;
    /**
     * Index into mChannelList of the selected channel; starts at 0 and is set by list taps and by
     * the result returned from PlayerActivity.
     */
    private int mCurrentChannel;
    /**
     * True while a preview start is owed: set when the list arrives before a player exists and on
     * every pause, cleared by surfaceCreated when it starts playback.
     */
    private boolean isRecent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        // Order matters here: initViews must run before initEvents, initAspect and initSurface,
        // which all use the views it looks up.
        initContext();
        initActionBar();
        initViews();
        initEvents();
        initChannels();
        initAspect();
        initSurface();
    }

    private void initContext() {
        mContext = getApplicationContext();
    }

    private void initActionBar() {
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ff57b0ff"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setTitle("  "+getString(R.string.app_name));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    private void initViews() {
        mFrameVideo = findViewById(R.id.frame_video);
        mSurfaceVideo = findViewById(R.id.surface_video);
        mProgressVideo = findViewById(R.id.progress_video);
        mImgPoster = findViewById(R.id.img_poster);

        mRecyclerChannel = findViewById(R.id.recycler_channel);
    }

    private void showLoading() {
        mProgressVideo.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mProgressVideo.setVisibility(View.GONE);
    }

    private void initEvents() {
        mSurfaceVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surface_video:
                // The player needs the channel list.
                if (mChannelList == null) {
                    break;
                }
                // Sends the whole list plus the selected index; PlayerActivity reads them back
                // under the same keys, and request code 1 is what onActivityResult checks for the
                // answer.
                Intent intent = new Intent(ChannelActivity.this, PlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("channelList", mChannelList);
                bundle.putInt("currentChannel", mCurrentChannel);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                // Result delivery comes before onResume, so the index PlayerActivity returned is
                // already in place when surfaceCreated next replays the channel; with no extra
                // present the index falls back to 0.
                mCurrentChannel = data.getIntExtra("recentChannel", 0);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter position is used directly as an index into mChannelList, the same list the
        // adapter was built from.
        mCurrentChannel = position;
        startVideo();
    }

    private void initChannels() {
        String requestUrl = getString(R.string.service_channel_list);
        // ServiceChannelList is given this activity as its callback, and its replies arrive in the
        // Start, Success and Failed methods below.
        new ServiceChannelList(requestUrl, this);
    }

    @Override
    public void onServiceChannelListStart() {
        showLoading();
    }

    @Override
    public void onServiceChannelListSuccess(String json) {
        // Gson parses a JSON array here, and the TypeToken subclass keeps the Channel element type
        // that erasure would otherwise lose.
        mChannelList = new Gson().fromJson(json, new TypeToken<List<Channel>>() {}.getType());
        initRecycler();
        // Uses mMediaPlayer, which only exists once surfaceCreated has run for the current
        // surface; until then isRecent has surfaceCreated start the preview.
        if (mMediaPlayer != null) {
            startVideo();
        } else {
            isRecent = true;
        }
    }

    @Override
    public void onServiceChannelListFailed(String error) {
        // Hands Raftel.recall a callback that calls initChannels again, so a failed request leads
        // to a fresh ServiceChannelList request rather than to an error view.
        Raftel.recall(new Raftel.RecallCallback() {
            @Override
            public void onRecall() {
                initChannels();
            }
        });
    }

    private void initRecycler() {
        mRecyclerChannel.setHasFixedSize(true);
        mRecyclerChannel.addItemDecoration(new DividerItemDecoration(mContext));
        mRecyclerChannelAdapter = new ChannelListAdapter(mContext, mChannelList);
        mRecyclerChannelAdapter.setOnItemClickListener(this);
        mRecyclerChannel.setAdapter(mRecyclerChannelAdapter);
    }

    private void initAspect() {
        final ViewTreeObserver viewTreeObserver = mFrameVideo.getViewTreeObserver();

        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the resize runs only once; setLayoutParams triggers another
                    // layout pass that would otherwise call back into this listener.
                    mFrameVideo.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    double ratio = 1.78;

                    double width = mFrameVideo.getWidth();
                    // Height follows width: a frame 1080 pixels wide gets 1080 / 1.78 ≈ 606.7,
                    // which the int cast below turns into 606.
                    double height = width / ratio;

                    ViewGroup.LayoutParams layoutParams = mFrameVideo.getLayoutParams();
                    layoutParams.width = (int) width;
                    layoutParams.height = (int) height;
                    mFrameVideo.setLayoutParams(layoutParams);
                }
            });
        }
    }

    private void initSurface() {
        SurfaceHolder surfaceHolder = mSurfaceVideo.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player per surface, because onPause releases the previous one; setDisplay binds it
        // to this holder.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDisplay(holder);

        // resume playback when returning after a pause, once the channel list is there
        if (isRecent && mChannelList != null) {
            isRecent = false;
            startVideo();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startVideo() {
        // A live status of "1" shows the channel's live picture instead of a stream; any other
        // value plays getChannelStream.
        if (mChannelList.get(mCurrentChannel).getLiveStatus().equals("1")) {
            arriveLive();
        } else {
            playVideo();
        }
    }

    private void arriveLive() {
        // reset returns the player, playing, preparing or failed, to the idle state so a new data
        // source can be set for the selected channel.
        mMediaPlayer.reset();

        // If the picture fails to load, a black colour resource is shown in the poster instead.
        Glide.with(mContext).load(mChannelList.get(mCurrentChannel).getLivePicture()).error(android.R.color.black).into(mImgPoster);
        mImgPoster.setVisibility(View.VISIBLE);
    }

    private void playVideo() {
        // setDataSource only works from the idle state, which reset returns the player to whatever
        // it was doing before.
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
        // Runs once prepareAsync finishes: the poster left by a live channel and the spinner shown
        // since onServiceChannelListStart are both hidden before playback starts.
        mImgPoster.setVisibility(View.GONE);
        hideLoading();
        mMediaPlayer.start();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start and end toggle the spinner and return true as handled; any other info
        // code returns false.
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

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // reset then release frees the native player; nulling the field is what lets
            // onServiceChannelListSuccess see that no player exists yet.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set so that the next surfaceCreated restarts mCurrentChannel on its new player.
        isRecent = true;
        releaseMediaPlayer();
    }
}
