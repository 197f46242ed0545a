/*
 * Shows the shortest sequence an app follows: create the player as the content view, set a
 * listener, then load the path from the Intent extra. Playback starts from onLoaded only when its
 * code is 0, so a failed load ends after one logged callback. Each callback logs under TAG, which
 * the test reads back to check the order.
 */
package com.yy.y2aplayerandroid.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.yy.y2aplayerandroid.Y2APlayer;
import com.yy.y2aplayerandroid.Y2APlayerListener;

/**
 * An app's use of the player: shows it, loads the a2m file named in the Intent and plays it once.
 */
public class Y2APlayerExampleActivity extends Activity {
    public static final String EXTRA_A2M_PATH = "a2m_path";
    public static final String TAG = "Y2APlayerExample";

    private Y2APlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = new Y2APlayer(this);
        setContentView(mPlayer);

        mPlayer.setListener(new Y2APlayerListener() {
            @Override
            public void onLoaded(int errorCode) {
                Log.i(TAG, "onLoaded " + errorCode);
                if (errorCode == 0) {
                    // One loop at normal speed, after which onStopped and onDestroyed follow.
                    mPlayer.play(1.0f, 1);
                }
            }

            @Override
            public void onPlayed(int errorCode) {
                Log.i(TAG, "onPlayed " + errorCode);
            }

            @Override
            public void onStopped() {
                Log.i(TAG, "onStopped");
            }

            @Override
            public void onDestroyed() {
                Log.i(TAG, "onDestroyed");
            }
        });
        // getStringExtra returns null when the extra is absent, and that null is passed to load as
        // it is.
        mPlayer.load(getIntent().getStringExtra(EXTRA_A2M_PATH));
    }

    public Y2APlayer getPlayer() {
        return mPlayer;
    }
}
