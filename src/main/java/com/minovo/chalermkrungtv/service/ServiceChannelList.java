/*
 * Fetches the channel list with one HTTP GET per instance. The constructor calls
 * onServiceChannelListStart on the caller's thread, then a new thread runs request, which reads
 * the whole body as UTF-8 text. The result goes back through mHandler, which is bound to the main
 * looper, so the success or failure callback runs on the main thread.
 */
package com.minovo.chalermkrungtv.service;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the channel list off the main thread and reports to the callback on the main thread.
 */
public class ServiceChannelList {
    /**
     * In ms, used for both the connect and the read timeout: 10000 is 10 s.
     */
    private static final int TIMEOUT = 10000;

    private String mRequestUrl;
    private ServiceChannelListCallback mCallback;
    /**
     * Tied to the main looper whatever thread builds the object, so posts from the worker thread
     * run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ServiceChannelListCallback {
        void onServiceChannelListStart();

        void onServiceChannelListSuccess(String json);

        void onServiceChannelListFailed(String error);
    }

    public ServiceChannelList(String requestUrl, ServiceChannelListCallback callback) {
        mRequestUrl = requestUrl;
        mCallback = callback;

        // Called before the thread starts, so start comes before any result callback.
        mCallback.onServiceChannelListStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }).start();
    }

    private void request() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mRequestUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                int responseCode = connection.getResponseCode();
                // Any status other than 200, for example 500, fails as "HTTP 500" without reading
                // the body.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    postFailed("HTTP " + responseCode);
                    return;
                }
                postSuccess(read(connection.getInputStream()));
            } finally {
                // Runs on every way out of the inner try, including the early return and a read
                // that throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Covers a malformed URL, a connection that fails or times out, and a failed read; the
            // message is the exception's toString.
            postFailed(e.toString());
        }
    }

    private static String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        return outputStream.toString("UTF-8");
    }

    private void postSuccess(final String json) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onServiceChannelListSuccess(json);
            }
        });
    }

    private void postFailed(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onServiceChannelListFailed(error);
            }
        });
    }
}
