package com.yy.y2aplayerandroid;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.SoundPool;
import android.os.Looper;

import com.yy.y2aplayerandroid.player.Y2AGLTextureView;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part in a test: the surface that a window would give, the sound loads that the system
 * would finish, and the main looper.
 */
public final class TestHost {
    private static final long TIME_LIMIT_MS = 5000;

    private TestHost() {
    }

    public static Y2AGLTextureView glView(Y2APlayer player) {
        return (Y2AGLTextureView) player.getChildAt(0);
    }

    public static SurfaceTexture giveSurface(Y2APlayer player, int width, int height) {
        SurfaceTexture surface = new SurfaceTexture(0);
        glView(player).getSurfaceTextureListener().onSurfaceTextureAvailable(surface, width, height);
        return surface;
    }

    /** Waits until the GL thread has run every event queued before this call. */
    public static void awaitGlThread(Y2APlayer player) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        glView(player).glQueueEvent(done::countDown);
        assertTrue("GL thread stalled", done.await(TIME_LIMIT_MS, TimeUnit.MILLISECONDS));
    }

    /** The player's SoundPool, once its sounds are being loaded. */
    public static SoundPool soundPool(Y2APlayer player) throws Exception {
        awaitGlThread(player);
        Field field = Y2APlayer.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(player);
    }

    public static void finishSoundLoad(SoundPool pool, String path) {
        shadowOf(pool).notifyPathLoaded(path, true);
    }

    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIME_LIMIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, for what must not happen. */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
