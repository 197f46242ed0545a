/*
 * Parses one audio entry from a JsonReader, then ties it to a SoundPool. load registers the file
 * and keeps the sound ID, update starts that sound once its start frame is reached, and stop ends
 * the stream and re-arms the item for the next loop. load has to come before update, since update
 * plays whatever ID load stored.
 */
package com.yy.y2aplayerandroid.player;

import android.media.SoundPool;
import android.util.JsonReader;

import java.io.IOException;

/**
 * 动画中的一段音频：json中的 {"file": 相对json目录的文件名, "frame": 开始播放的帧序号}
 */
public class Y2AAudioItem {
    private String mFile = "";
    private int mFrame = 0;

    private int mSoundID = 0;
    private int mStreamID = 0;
    private boolean mPlayed = false;

    public Y2AAudioItem(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if ("file".equals(name)) {
                mFile = jsonReader.nextString();
            }
            else if ("frame".equals(name)) {
                mFrame = jsonReader.nextInt();
            }
            else {
                // Unknown keys are skipped so the reader stays positioned for endObject.
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }

    /**
     * @param dir json文件所在目录（以'/'结尾）
     * @return SoundPool没有返回音频ID时为false
     */
    public boolean load(String dir, SoundPool soundPool) {
        mSoundID = soundPool.load(dir + mFile, 1);
        return 0 != mSoundID;
    }

    /**
     * 帧序号到达（或越过）开始帧时播放一次
     */
    public void update(SoundPool soundPool, int frameIndex) {
        // The >= lets a passed-over start frame still fire: with frame 3 at speed 2 the indexes
        // run 0, 2, 4, so it plays at 4.
        if (!mPlayed && frameIndex >= mFrame) {
            mStreamID = soundPool.play(mSoundID, 1.0f, 1.0f, 1, 0, 1.0f);
            mPlayed = true;
        }
    }

    /**
     * 停止播放，下一次循环时重新播放
     */
    public void stop(SoundPool soundPool) {
        if (0 != mStreamID) {
            soundPool.stop(mStreamID);
            mStreamID = 0;
        }
        // Reset even when no stream was started, so the next loop's update can play it again.
        mPlayed = false;
    }
}
