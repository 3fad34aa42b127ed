/*
 * Shows a logo for a set delay, then opens ChannelActivity if Raftel.isNetwork reports a network,
 * or shows an error view with a retry button if it does not. The three sync methods each make
 * exactly one of the logo, the error view and the progress bar visible. Retry shows the progress
 * bar, waits RETRY_DURATION and checks again. On success it runs the whole splash wait again.
 */
package com.minovo.chalermkrungtv;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.minovo.chalermkrungtv.common.BaseActivity;
import com.minovo.chalermkrungtv.utils.Raftel;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both values are passed to Raftel.launch; a successful retry waits 1000 and then 2500 more
     * before ChannelActivity opens.
     */
    private static final long SPLASH_DURATION = 2500;
    private static final long RETRY_DURATION = 1000;
    private Context mContext;

    private ImageView mImgLogo;

    private LinearLayout mLinearError;
    private ProgressBar mProgressRetry;
    private Button mBtnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initContext();
        initViews();
        initEvents();
        initSplash();
    }

    private void initContext() {
        mContext = getApplicationContext();
    }

    private void initViews() {
        mImgLogo = findViewById(R.id.img_logo);

        mLinearError = findViewById(R.id.linear_error);
        mProgressRetry = findViewById(R.id.progress_video);
        mBtnRetry = findViewById(R.id.btn_retry);
    }

    private void syncSplash() {
        mImgLogo.setVisibility(View.VISIBLE);
        mLinearError.setVisibility(View.GONE);
        mProgressRetry.setVisibility(View.GONE);
    }

    private void syncLoading() {
        mImgLogo.setVisibility(View.GONE);
        mLinearError.setVisibility(View.GONE);
        mProgressRetry.setVisibility(View.VISIBLE);
    }

    private void syncError() {
        mImgLogo.setVisibility(View.GONE);
        mLinearError.setVisibility(View.VISIBLE);
        mProgressRetry.setVisibility(View.GONE);
    }

    private void initEvents() {
        mBtnRetry.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_retry:
                retryConnection();
                break;
        }
    }

    private void retryConnection() {
        syncLoading();
        // After the wait, a network sends the user back through initSplash, which shows the logo
        // again, and no network returns to the error view.
        Raftel.launch(RETRY_DURATION, new Raftel.LaunchCallback() {
            @Override
            public void onLaunched() {
                if (Raftel.isNetwork(mContext)) {
                    initSplash();
                } else {
                    syncError();
                }
            }
        });
    }

    private void initSplash() {
        syncSplash();
        Raftel.launch(SPLASH_DURATION, new Raftel.LaunchCallback() {
            @Override
            public void onLaunched() {
                if (Raftel.isNetwork(mContext)) {
                    openActivity(ChannelActivity.class, true);
                } else {
                    syncError();
                }
            }
        });
    }

}
