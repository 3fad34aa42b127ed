package com.minovo.chalermkrungtv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Delays on the main thread and the network check.
 */
public class Raftel {
    private static final long RECALL_DURATION = 3000;

    public interface LaunchCallback {
        void onLaunched();
    }

    public interface RecallCallback {
        void onRecall();
    }

    /**
     * Calls onLaunched on the main thread after duration ms.
     */
    public static void launch(long duration, final LaunchCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onLaunched();
            }
        }, duration);
    }

    /**
     * Calls onRecall on the main thread after RECALL_DURATION, to ask again after a failure.
     */
    public static void recall(final RecallCallback callback) {
        launch(RECALL_DURATION, new LaunchCallback() {
            @Override
            public void onLaunched() {
                callback.onRecall();
            }
        });
    }

    /**
     * Tells whether an active network is connected.
     */
    public static boolean isNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
