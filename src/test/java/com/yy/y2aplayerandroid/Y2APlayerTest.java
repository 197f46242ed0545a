/*
 * Robolectric tests of Y2APlayer's public behaviour, using a TextureView GL view whose surface is
 * handed over in setUp. Each test makes player calls on the main thread, then pumps the main
 * looper until the listener's callbacks, kept in arrival order in mCallbacks, show the expected
 * sequence. Surfaces, SoundPool loads and the GL thread are driven through TestHost, and tearDown
 * destroys any surface left so its GL thread is joined before the next test. The timing checks
 * rely on PLAIN's 200 ms loop.
 */
package com.yy.y2aplayerandroid;

import static com.yy.y2aplayerandroid.TestHost.awaitGlThread;
import static com.yy.y2aplayerandroid.TestHost.finishSoundLoad;
import static com.yy.y2aplayerandroid.TestHost.giveSurface;
import static com.yy.y2aplayerandroid.TestHost.glView;
import static com.yy.y2aplayerandroid.TestHost.idleFor;
import static com.yy.y2aplayerandroid.TestHost.idleUntil;
import static com.yy.y2aplayerandroid.TestHost.soundPool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.SoundPool;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import com.yy.y2aplayerandroid.log.Y2ALog;
import com.yy.y2aplayerandroid.player.Y2AConfig;
import com.yy.y2aplayerandroid.player.Y2AGLSurfaceView;
import com.yy.y2aplayerandroid.player.Y2AGLTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Y2APlayerTest {
    /** 50 fps, 500x500, 10 frames: a loop takes 200 ms. */
    private static final String PLAIN = new File("src/test/resources/plain.a2m").getAbsolutePath();
    /**
     * Holds anim.a2m with its sounds start.wav and pop.wav; the trailing '/' gives the directory
     * form Y2AAudioItem.load expects.
     */
    private static final String DIR = new File("src/test/resources/anim").getAbsolutePath() + "/";

    /**
     * Callback names with their error codes, in arrival order.
     */
    private final List<String> mCallbacks = new ArrayList<>();
    private Y2APlayer mPlayer;
    private SurfaceTexture mSurface;

    @Before
    public void setUp() {
        mPlayer = new Y2APlayer(RuntimeEnvironment.getApplication());
        mPlayer.setListener(new Y2APlayerListener() {
            @Override
            public void onLoaded(int errorCode) {
                mCallbacks.add("loaded " + errorCode);
            }

            @Override
            public void onPlayed(int errorCode) {
                mCallbacks.add("played " + errorCode);
            }

            @Override
            public void onStopped() {
                mCallbacks.add("stopped");
            }

            @Override
            public void onDestroyed() {
                mCallbacks.add("destroyed");
            }
        });
        mSurface = giveSurface(mPlayer, 1000, 2000);
    }

    @After
    public void tearDown() {
        // Null once a test destroyed the surface itself; a second destroy would find no GL thread
        // to join.
        if (null != mSurface) {
            destroySurface();
        }
    }

    private void destroySurface() {
        // Called directly, as the window would; it returns only after the GL thread has finished.
        glView(mPlayer).getSurfaceTextureListener().onSurfaceTextureDestroyed(mSurface);
        mSurface = null;
    }

    private void await(String callback) throws InterruptedException {
        idleUntil(callback, () -> mCallbacks.contains(callback));
    }

    private static long logged(String text) {
        return ShadowLog.getLogsForTag("Y2APlayer").stream().filter(item -> item.msg.contains(text)).count();
    }

    private void loadPlain() throws InterruptedException {
        mPlayer.load(PLAIN);
        await("loaded 0");
    }

    @Test
    public void glViewIsATextureViewUnlessTheConfigAsksForASurfaceView() {
        assertTrue(mPlayer.getChildAt(0) instanceof Y2AGLTextureView);
        // The static switch is restored in finally, or later tests would build SurfaceViews.
        Y2AConfig.setUseGlSurfaceView(true);
        try {
            Y2APlayer player = new Y2APlayer(RuntimeEnvironment.getApplication());
            assertTrue(player.getChildAt(0) instanceof Y2AGLSurfaceView);
        }
        finally {
            Y2AConfig.setUseGlSurfaceView(false);
        }
    }

    @Test
    public void loadGivesTheSizeAndTheVisibleRectWhichFollowTheSurface() throws Exception {
        loadPlain();
        assertEquals(new Point(500, 500), mPlayer.getY2ASizer());
        // 500x500 scaled to the 1000-wide surface is 1000x1000, centred in the 2000 height: top =
        // (2000 - 1000) / 2 = 500.
        assertEquals(new Rect(0, 500, 1000, 1500), mPlayer.getVisableRect());

        glView(mPlayer).getSurfaceTextureListener().onSurfaceTextureSizeChanged(mSurface, 2000, 1000);
        // The resize is reported on the GL thread ahead of that pass's events, so once the awaited
        // event runs the player has the new size.
        awaitGlThread(mPlayer);
        // Now the 1000 height limits: 1000x1000 centred in the width, left = (2000 - 1000) / 2 =
        // 500.
        assertEquals(new Rect(500, 0, 1500, 1000), mPlayer.getVisableRect());
    }

    @Test
    public void loadOfAMissingOrGarbledFileFails() throws Exception {
        mPlayer.load(PLAIN + ".missing");
        await("loaded -1");

        File garbled = File.createTempFile("garbled", ".a2m");
        garbled.deleteOnExit();
        try (FileWriter writer = new FileWriter(garbled)) {
            // An existing but garbled file, so the failure comes after the file opens.
            writer.write("a2m 500 500 10");
        }
        // Cleared so the second await is not met by the first failure.
        mCallbacks.clear();
        mPlayer.load(garbled.getPath());
        await("loaded -1");
    }

    @Test
    public void playRunsToTheEndOnceAndAgainAfterANewLoad() throws Exception {
        // Two rounds show that a finished play leaves the player ready for a fresh load.
        for (int run = 0; run < 2; run++) {
            mCallbacks.clear();
            loadPlain();
            mPlayer.play(1.0f, 1);
            await("destroyed");
            // Pumps the looper a little longer so a late or duplicate callback would show in the
            // list.
            idleFor(100);
            assertEquals(Arrays.asList("loaded 0", "played 0", "stopped", "destroyed"), mCallbacks);
        }
    }

    @Test
    public void playBeforeLoadFails() throws Exception {
        mPlayer.play(1.0f, 1);
        await("played -1");
    }

    @Test
    public void soundsHoldTheLoadBackAndPlayAtTheirFramesOnEachLoop() throws Exception {
        mPlayer.load(DIR + "anim.a2m");
        SoundPool pool = soundPool(mPlayer);
        finishSoundLoad(pool, DIR + "start.wav");
        // With only start.wav finished no onLoaded may arrive: the load waits for every sound.
        idleFor(100);
        assertTrue(mCallbacks.isEmpty());
        finishSoundLoad(pool, DIR + "pop.wav");
        await("loaded 0");

        // At speed 2 the frames run 0, 2, 4...: pop.wav's frame 3 is passed over, and still counts.
        mPlayer.play(2.0f, 2);
        await("destroyed");
        // Each of the two loops re-arms and replays both sounds, giving two plays per path.
        assertEquals(2, shadowOf(pool).getPathPlaybacks(DIR + "start.wav").size());
        assertEquals(2, shadowOf(pool).getPathPlaybacks(DIR + "pop.wav").size());
    }

    @Test
    public void pauseHoldsTheEndBackUntilResumed() throws Exception {
        loadPlain();
        mPlayer.play(1.0f, 1);
        // Paused before the first 200 ms loop can end; 400 ms spans two loops' time, yet no stop
        // comes.
        mPlayer.pause(true);
        idleFor(400);
        assertFalse(mCallbacks.contains("stopped"));

        mPlayer.pause(false);
        await("destroyed");
    }

    @Test
    public void stopReportsOnlyWhilePlaying() throws Exception {
        loadPlain();
        // Not yet playing, so stop must produce no callback.
        mPlayer.stop();
        idleFor(100);
        assertEquals(Arrays.asList("loaded 0"), mCallbacks);

        mPlayer.play(1.0f, 0);
        await("played 0");
        // Lets the GL thread take up the play before stop is called.
        awaitGlThread(mPlayer);
        mPlayer.stop();
        await("destroyed");
        idleFor(100);
        assertEquals(Arrays.asList("loaded 0", "played 0", "stopped", "destroyed"), mCallbacks);
    }

    @Test
    public void closeSilencesTheListener() throws Exception {
        loadPlain();
        mPlayer.close();
        mPlayer.play(1.0f, 1);
        // 400 ms, twice the loop length, passes with no callback after close.
        idleFor(400);
        assertEquals(Arrays.asList("loaded 0"), mCallbacks);
    }

    @Test
    public void losingTheSurfaceWhilePlayingStopsAndReports() throws Exception {
        loadPlain();
        mPlayer.play(1.0f, 0);
        await("played 0");
        // Losing the surface mid-play still yields stopped and destroyed, in that order.
        destroySurface();
        await("destroyed");
        assertEquals(Arrays.asList("loaded 0", "played 0", "stopped", "destroyed"), mCallbacks);
    }

    @Test
    public void anEmptyTextLayoutIsSkippedAndLogged() throws Exception {
        mPlayer.setTextForSprite("name", "", new TextPaint());
        loadPlain();
        // The empty text must produce exactly one such log line by the time the load ends.
        assertEquals(1, logged("layout width or height equal zero."));
    }

    @Test
    public void glZOrderOnTopBringsTheGlViewToTheFront() {
        View other = new View(RuntimeEnvironment.getApplication());
        mPlayer.addView(other);
        mPlayer.setGlZOrderOnTop(true);
        // With a second child added, bringToFront moves the GL view from index 0 to the last
        // index, 1.
        assertTrue(mPlayer.getChildAt(1) instanceof Y2AGLTextureView);
        mPlayer.removeView(other);
    }

    @Test
    public void logLevelDecidesWhichLinesReachTheLog() {
        try {
            // At WARN the INFO line from pause is filtered; at INFO it gets through exactly once.
            Y2ALog.setLevel(Log.WARN);
            mPlayer.pause(true);
            assertEquals(0, logged("a2m pause"));
            Y2ALog.setLevel(Log.INFO);
            mPlayer.pause(true);
            assertEquals(1, logged("a2m pause"));
        }
        finally {
            // Restores Y2ALog's default so later tests log as usual.
            Y2ALog.setLevel(Log.DEBUG);
        }
    }
}
