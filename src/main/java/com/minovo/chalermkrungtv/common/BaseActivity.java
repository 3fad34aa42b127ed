package com.minovo.chalermkrungtv.common;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompatActivity that can open another screen.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Starts the given activity, and finishes this one when isFinish is true.
     */
    public void openActivity(Class<?> cls, boolean isFinish) {
        startActivity(new Intent(this, cls));
        if (isFinish) {
            finish();
        }
    }
}
