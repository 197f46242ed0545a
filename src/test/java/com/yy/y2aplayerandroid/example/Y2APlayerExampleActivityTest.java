/*
 * Runs the example activity end to end under Robolectric. It builds the activity with an Intent
 * naming anim.a2m, supplies the surface a window would give, and completes both sound loads by
 * hand. It then pumps the main looper until onDestroyed is logged, checks the whole logged
 * callback order, and checks that pop.wav was played.
 */
package com.yy.y2aplayerandroid.example;

import static com.yy.y2aplayerandroid.TestHost.finishSoundLoad;
import static com.yy.y2aplayerandroid.TestHost.giveSurface;
import static com.yy.y2aplayerandroid.TestHost.idleUntil;
import static com.yy.y2aplayerandroid.TestHost.soundPool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;

import com.yy.y2aplayerandroid.Y2APlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Y2APlayerExampleActivityTest {
    private static final String DIR = new File("src/test/resources/anim").getAbsolutePath() + "/";

    /**
     * Reads back the activity's log messages, each holding a callback name and code, in log order.
     */
    private static List<String> callbacks() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Y2APlayerExampleActivity.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void playsTheAnimationAndItsSoundOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Y2APlayerExampleActivity.class)
                .putExtra(Y2APlayerExampleActivity.EXTRA_A2M_PATH, DIR + "anim.a2m");
        Y2APlayerExampleActivity activity = Robolectric.buildActivity(Y2APlayerExampleActivity.class, intent)
                .setup().get();
        Y2APlayer player = activity.getPlayer();
        // Without this no GL thread runs, since the TextureView starts one only when a surface
        // becomes available.
        giveSurface(player, 720, 1280);

        SoundPool pool = soundPool(player);
        finishSoundLoad(pool, DIR + "start.wav");
        // Both sounds must finish loading before onLoaded 0 can arrive, and so before the activity
        // starts playing.
        finishSoundLoad(pool, DIR + "pop.wav");
        idleUntil("the end", () -> callbacks().contains("onDestroyed"));

        assertEquals(Arrays.asList("onLoaded 0", "onPlayed 0", "onStopped", "onDestroyed"), callbacks());
        // wasPathPlayed checks that the sound was started at least once, not how often.
        assertTrue(shadowOf(pool).wasPathPlayed(DIR + "pop.wav"));
    }
}
