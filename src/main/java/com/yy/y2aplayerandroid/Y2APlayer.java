/*
 * Hosts a GL view inside a FrameLayout and drives a native animation player through it. Each
 * public control method queues a Runnable on the GL view's event queue, so the matching do* method
 * calls the native player on the GL thread. Results reach the listener by being posted to a
 * main-looper Handler. The GL view calls back the renderer hooks: a surface change resizes the
 * viewport and the native player, and each frame renders, advances audio items by frame index,
 * detects the end of playback, paces to the animation's frame rate and periodically recycles
 * native resources. A successful load must come before play has anything to drive.
 */
package com.yy.y2aplayerandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.JsonReader;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.yy.y2aplayerandroid.log.Y2ALog;
import com.yy.y2aplayerandroid.log.Y2ALoggers;
import com.yy.y2aplayerandroid.player.IY2AGLView;
import com.yy.y2aplayerandroid.player.IY2AGLViewRenderer;
import com.yy.y2aplayerandroid.player.Y2AAudioItem;
import com.yy.y2aplayerandroid.player.Y2AConfig;
import com.yy.y2aplayerandroid.player.Y2AGLSurfaceView;
import com.yy.y2aplayerandroid.player.Y2AGLTextureView;
import com.yy.y2aplayerandroid.player.Y2APlayerInner;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Y2APlayer extends FrameLayout implements IY2AGLViewRenderer {
    public static final int ScaleToFill = 0;     //拉伸填充
    public static final int ScaleAspectFit = 1;  //等比缩放，居中显示
    public static final int ScaleAspectFill = 2; //从中心剪切到显示区域

    private static final String TAG = Y2APlayer.class.getSimpleName();

    static {
        try {
            // A load failure is only logged, not rethrown, so the class still initialises.
            System.loadLibrary("y2aplayer");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "y2aplayer.so load failed: " + e.getMessage());
        }
    }

    /**
     * Taken once at construction and used to tag log lines; it is also handed to the GL view.
     */
    private int mPlayerUID = hashCode();

    private Context mContext = null;
    private Y2APlayerInner mNativePlayer = null;
    private Y2APlayerListener mListener = null;
    private IY2AGLView mY2AGLView = null;

    /**
     * Set by doPlay only when the native play returns 0, and cleared after doStop by either stop()
     * or the draw loop noticing the native end, so doStop runs on only one of those two paths.
     */
    private boolean mIsPlaying = false;

    /**
     * Surface size from onInnerSurfaceChanged; it stays 0 until the surface exists and is
     * reapplied by doLoad to each newly loaded animation.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Recomputed in place by updateViewRect; getVisableRect hands out this same instance.
     */
    private Rect mVisiableRect = new Rect();

    private Point mAnimSizer = new Point(0, 0);

    /**
     * 帧持续时间（ms）
     */
    protected int mDurationTime = 0;

    /**
     * 每帧间隔等待时间
     */
    private long mSleepTime = 0L;
    private long mFrameTime = 0L;
    /**
     * Wall-clock time at the end of the previous paced frame; 0 means no frame yet, so the first
     * frame never sleeps.
     */
    private long mLastTime = 0L;

    /**
     * 资源回收周期（ms）
     */
    protected static final int sRecyclePeriod = 1000;

    /**
     * 0 means the recycle period has not started yet; see resourceRecycle.
     */
    protected long mLastRecycleTime = 0L;

    protected static final int sEventTick = 33;
    protected static final int sMiniSleepTick = 16;

    /**
     * Every listener callback is posted here, so listeners run on the UI thread even though the
     * work happens on the GL thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private SoundPool mSoundPool = null;
    private List<Y2AAudioItem> mAudioItems = new ArrayList<>();
    /**
     * Starts at -1 so that the first non-negative index reported by the native player counts as a
     * change.
     */
    private int mFrameIndex = -1;
    /**
     * Counts SoundPool load-complete callbacks and is reset to 0 once all items have reported.
     */
    private int mAudioLoaded = 0;

    public Y2APlayer(Context context) {
        super(context);
        // All three constructors share initAttributes, which creates the native wrapper and adds
        // the GL view.
        initAttributes(context);
    }

    public Y2APlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context);
    }

    public Y2APlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context);
    }

    /**
     * @return 返回动画有效显示的位置
     */
    public Rect getVisableRect() {
        // Returns the live Rect, so callers see later updates; reading it before a load or surface
        // change gives an empty rect.
        return mVisiableRect;
    }

    /**
     * 设置播放相关的回调函数
     * @param listener
     */
    public void setListener(Y2APlayerListener listener) {
        this.mListener = listener;
    }

    /**
     * 关闭设置的相关回调函数
     */
    public void close() {
        // Only drops the listener; callbacks already posted check mListener when they run, so they
        // are discarded after this.
        this.mListener = null;
    }

    /**
     * 加载动画资源
     * 此api在内部线程中执行，加载结果在外部回调函数onLoaded中返回。
     * @param filename 需要加载的a2m文件名
     */
    public void load(final String filename) {
        Y2ALoggers.i(TAG, mPlayerUID + " a2m load filename:" + filename);
        // Queued so the native load and the GLES20.glViewport call in doLoad run on the GL thread,
        // where the GL context is current.
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                doLoad(filename);
            }
        });
    }

    /**
     * 设置GL是否显示在View的顶层
     * @param onTop 是否显示在顶层
     */
    public void setGlZOrderOnTop(boolean onTop) {
        // Unlike the other setters, this goes straight to the GL view instead of through the event
        // queue.
        mY2AGLView.setGlZOrderOnTop(onTop);
    }

    /**
     * 播放控制函数
     * 此api在内部线程中执行，播放结果在外部回调函数onPlayed中返回。
     * @param speed 播放倍速（1.0为正常倍速）
     * @param loopCount 播放循环次数
     */
    public void play(final float speed, final int loopCount) {
        Y2ALoggers.i(TAG, mPlayerUID + " a2m play");
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                // Speed and loop count are captured here and forwarded unchanged to the native
                // play call.
                Y2APlayerInner.PlayParams playParams = new Y2APlayerInner.PlayParams(speed, loopCount);
                doPlay(playParams);
            }
        });
    }

    /**
     * 播放暂停函数
     * 此api在内部线程中执行。
     * @param isPaused 是否需要暂停
     */
    public void pause(final boolean isPaused) {
        Y2ALoggers.i(TAG, mPlayerUID + " a2m pause");

        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                // The boolean travels as 1 or 0 and is turned back into a boolean in doPause.
                doPause(isPaused ? 1 : 0);
            }
        });
    }

    /**
     * 播放停止函数
     * 此api在内部线程中执行，播放结果在外部回调函数onStopped中返回。
     */
    public void stop() {

        Y2ALoggers.i(TAG, mPlayerUID + " a2m stop mIsPlaying " + mIsPlaying);

        // 先尝试清空当前的GLEvent，在投递stop事件，保证stop是最后一个回调函数。
        mY2AGLView.glClearQueueEvents();

        // The flag is read on the GL thread, where doPlay sets it, so a play already running there
        // is stopped too.
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                if (mIsPlaying) {
                    doStop();
                    mIsPlaying = false;
                }
            }
        });
    }

    /**
     * 设置动画距离下方的距离（单位像素点）
     * @param margin 需要设置距离的像素点的值
     */
    public void setBottomMargin(final int margin) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                // Sends an X offset of 0 and the margin as the Y offset, using the same native
                // call as setOffset.
                Y2APlayerInner.OffsetParams offsetParams = new Y2APlayerInner.OffsetParams(0, margin);
                doSetOffset(offsetParams);
            }
        });
    }

    /**
     * 设置动画偏移
     * @param offsetX X轴的偏移
     * @param offsetY Y轴的偏移
     */
    public void setOffset(final float offsetX, final float offsetY) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                Y2APlayerInner.OffsetParams offsetParams = new Y2APlayerInner.OffsetParams(offsetX, offsetY);
                doSetOffset(offsetParams);
            }
        });
    }

    /**
     * 设置贴图
     * @param imageKey 图片key
     * @param imagePath 贴图地址
     */
    public void setImageForSptire(final String imageKey, final String imagePath) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                Y2APlayerInner.ImageSpriteParams imageSpriteParams = new Y2APlayerInner.ImageSpriteParams(imageKey, imagePath);
                doSetImageForSprite(imageSpriteParams);
            }
        });
    }

    /**
     * 清除贴图
     * @param imageKey 图片key
     */
    public void clearImageForSprite(final String imageKey) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                doClearImageSprite(imageKey);
            }
        });
    }

    /**
     * 设置文字贴图
     * @param imageKey 图片key
     * @param ttfFilePath ttf字体文件地址
     * @param text 文字内容
     * @param fontSize 文本字体大小
     * @param red 字体颜色
     * @param green 字体颜色
     * @param blue 字体颜色
     * @param alpha 字体颜色
     */
    public void setTextForSprite(final String imageKey,
                                 final String ttfFilePath,
                                 final String text,
                                 final int fontSize,
                                 final float red, final float green, final float blue, final float alpha) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                Y2APlayerInner.TextSpriteParams textSpriteParams = new Y2APlayerInner.TextSpriteParams(imageKey,
                        ttfFilePath,
                        text,
                        fontSize, red, green, blue, alpha);
                doSetTextForSprite(textSpriteParams);
            }
        });
    }

    /**
     * The layout is rendered to a bitmap on the GL thread, in doSetTextForSprite.
     */
    public void setTextForSprite(final String imageKey, final StaticLayout staticLayout) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                doSetTextForSprite(imageKey, staticLayout);
            }
        });
    }

    public void setTextForSprite(final String imageKey, final String text, final TextPaint paint) {
        // Width is the single-line text width rounded up, e.g. 41.3 px becomes 42, so the layout
        // fits the text on one line. Empty text gives width 0, and doSetTextForSprite then logs an
        // error instead of making a bitmap.
        int width = (int) Math.ceil(paint.measureText(text));
        StaticLayout staticLayout = new StaticLayout(text, 0, text.length(),
                paint, width, Layout.Alignment.ALIGN_CENTER,
                1.0f, 0.0f, false);
        setTextForSprite(imageKey, staticLayout);
    }

    /**
     * 清除文字贴图
     * @param imageKey 图片key
     */
    public void clearTextForSprite(final String imageKey) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                doClearTextSprite(imageKey);
            }
        });
    }

    /**
     * 设置动画左右翻转
     * @param isFlip 是否翻转
     */
    public void setFlipX(final boolean isFlip) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                // Passed as 1 or 0, like pause.
                doSetFlipX(isFlip ? 1 : 0);
            }
        });
    }

    /**
     * 设置动画上下翻转
     * @param isFlip 是否翻转
     */
    public void setFlipY(final boolean isFlip) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                doSetFlipY(isFlip ? 1 : 0);
            }
        });
    }

    /**
     * 设置动画缩放策略
     * @param scaleMode 缩放策略
     */
    public void setScaleMode(final int scaleMode) {
        mY2AGLView.glQueueEvent(new Runnable() {
            @Override
            public void run() {
                // Forwarded to the native player only; updateViewRect still computes the
                // aspect-fit rect, whatever mode is set.
                doSetScaleMode(scaleMode);
            }
        });
    }

    @Override
    public void onInnerSurfaceCreated() {
        Y2ALoggers.i(TAG, mPlayerUID + "a2m onInnerSurfaceCreated");
    }

    @Override
    public void onInnerSurfaceChanged(int width, int height) {
        Y2ALoggers.i(TAG, mPlayerUID + "a2m onInnerSurfaceChanged");
        // Stored so that an animation loaded later can be resized to the current surface in
        // doLoad.
        mWidth = width;
        mHeight = height;

        GLES20.glViewport(0, 0, width, height);
        mNativePlayer.innerNativeResize(width, height);
        updateViewRect();
    }

    @Override
    public void onInnerDrawFrame() {
        // Clears to fully transparent. The separate blend function blends colour by source alpha,
        // while alpha combines as src + dst*(1-srcA), which keeps the output alpha right when the
        // view is composited over other content.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Until a load succeeds, the native ID is 0, so only the transparent clear is drawn and
        // there is no pacing or recycling.
        if (0 == mNativePlayer.getNativeID()) {
            return;
        }

        mNativePlayer.innerNativeRender();

        int currFrameIndex = mNativePlayer.innerNativeGetFrameIndex();
        if (currFrameIndex >= 0 && mFrameIndex != currFrameIndex) {

            // A smaller index than the last one means the animation looped; e.g. 59 followed by 0
            // stops every sound first, and the update below then replays the sounds due at frame
            // 0.
            if (mFrameIndex > 0 && mFrameIndex > currFrameIndex) {
                // 帧序号回退（重新循环播放）时，stop相关的音频
                if (null != mSoundPool && mAudioItems.size() > 0) {
                    for (Y2AAudioItem audioItem : mAudioItems) {
                        audioItem.stop(mSoundPool);
                    }
                }
            }

            mFrameIndex = currFrameIndex;

            // Runs only when the index changes, so a frame that repeats across draws does not
            // trigger its audio again.
            if (null != mSoundPool && mAudioItems.size() > 0) {
                for (Y2AAudioItem audioItem : mAudioItems) {
                    audioItem.update(mSoundPool, mFrameIndex);
                }
            }
        }

        // Natural end of playback takes the same teardown path as stop(). Returning here skips
        // pacing, because the native ID is now reset.
        if (mNativePlayer.innerNativeIsStopped() && mIsPlaying) {
            doStop();
            mIsPlaying = false;
            return;
        }

        // Sleeps out the rest of the frame budget; e.g. at 25 fps mDurationTime is 40, and if 12
        // ms passed since the last frame, the loop sleeps 28 ms. At 40 ms or more it does not
        // sleep.
        if (0 != mLastTime) {
            mFrameTime = (System.currentTimeMillis() - mLastTime);

            if (mDurationTime > mFrameTime) {
                mSleepTime = mDurationTime - mFrameTime;
            }
            else {
                mSleepTime = 0;
            }
        }
        else {
            mSleepTime = 0;
        }

        if (mSleepTime > 0) {
            try {
                Thread.sleep(mSleepTime);
            }
            catch (InterruptedException e) {
                // On interrupt, the recycle check uses the previous timestamp and mLastTime is
                // left unchanged.
                resourceRecycle(mLastTime);
                return;
            }
        }
        mLastTime = System.currentTimeMillis();
        resourceRecycle(mLastTime);
    }

    @Override
    public void onInnerCleanup() {
        Y2ALoggers.i(TAG, mPlayerUID + "a2m onInnerCleanup");
        // Releases the native player and audio. doStop returns at once if nothing is loaded.
        doStop();
    }

    @Override
    protected void finalize() throws Throwable {
        Y2ALoggers.i(TAG, mPlayerUID + "a2m finalize");

        super.finalize();
    }

    /**
     * 按较长周期回收资源
     * @param currentMS 当前时间
     */
    protected void resourceRecycle(long currentMS) {
        // The first call only starts the period. After that, recycling happens at most once per
        // sRecyclePeriod; e.g. starting at 1000, a call at 1990 does nothing, and a call at 2005
        // recycles and restarts the period at 2005.
        if(mLastRecycleTime != 0) {
            if(currentMS - mLastRecycleTime >= sRecyclePeriod) {
                mNativePlayer.innerNativeResourceRecycle();
                mLastRecycleTime = currentMS;
            }
        }
        else {
            mLastRecycleTime = currentMS;
        }
    }

    protected void initAttributes(Context context) {
        Y2ALog.setLevel(Log.DEBUG);

        mContext = context;
        // Each view owns its own native wrapper, created before the GL view so that renderer
        // callbacks can use it.
        mNativePlayer = new Y2APlayerInner();

        innerInitGlView();
    }

    private void innerInitGlView() {

        // Guards against adding a second GL view to the layout.
        if(null != mY2AGLView) {
            return;
        }

        // Uses the TextureView-based view on API 16 and above unless the config asks for the
        // SurfaceView-based one.
        if(android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.JELLY_BEAN &&
                !Y2AConfig.useGlSurfaceView()) {
            mY2AGLView = new Y2AGLTextureView(mContext);
        }
        else {
            mY2AGLView = new Y2AGLSurfaceView(mContext);
        }
        mY2AGLView.setPlayerUID(mPlayerUID);

        // Registering this object makes the GL view call the onInner* hooks on its GL thread.
        mY2AGLView.setGlViewRenderer(this);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(mY2AGLView.getGlView(), lp);
    }

    /**
     * Returns true only when the JSON array held items and every item's SoundPool load was
     * accepted; onLoaded(0) then comes from the load-complete listener. It returns false for a
     * missing file, a parse error, an empty array or a failed item, and the caller then posts
     * onLoaded itself.
     */
    protected boolean doLoadAudios(String json_path, final long startTime) {

        JsonReader jsonReader = null;
        try {

            mAudioLoaded = 0;

            // 解析音频json文件
            String jsonFileDir = json_path.substring(0, json_path.lastIndexOf('/') + 1);
            FileReader reader = new FileReader(json_path);
            jsonReader = new JsonReader(reader);

            // parser json element
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                Y2AAudioItem audioItem = new Y2AAudioItem(jsonReader);
                mAudioItems.add(audioItem);
            }
            jsonReader.endArray();
            jsonReader.close();

            // 统计一下音频文件
            if (mAudioItems.size() > 0) {

                // One stream per item, so every item's sound can play at the same time.
                mSoundPool = new SoundPool(mAudioItems.size(),
                        AudioManager.STREAM_MUSIC, 0);

                if (null != mSoundPool) {
                    mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            // Counts completions; when the count reaches the item count, it resets
                            // and posts onLoaded(0) to the main thread.
                            mAudioLoaded++;
                            if (mAudioLoaded >= mAudioItems.size()) {
                                Y2ALoggers.i(TAG, mPlayerUID + " load all audio file complete. cost time: " + (System.currentTimeMillis() - startTime));

                                mAudioLoaded = 0;

                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mListener != null) {
                                            mListener.onLoaded(0);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // 载入音频文件
                    for (Y2AAudioItem audioItem : mAudioItems) {
                        // Stops at the first item that fails to load; the pool and items stay in
                        // place until the next doLoad or doStop releases them.
                        if (!audioItem.load(jsonFileDir, mSoundPool)) {
                            return false;
                        }
                    }
                    return true;
                }
                else {
                    // 创建SoundPool错误，返回false
                    return false;
                }
            }
        }
        catch (FileNotFoundException fe) {
            Y2ALoggers.i(TAG, mPlayerUID + " json file not found.");
            return false;
        }
        catch (IOException e) {
            Y2ALoggers.e(TAG, mPlayerUID + " parse json file error");
            // A parse error skips the close above, so the file is closed here.
            try {
                jsonReader.close();
            }
            catch (IOException ce) {
                // The parse error is logged above already.
            }
            return false;
        }

        // 没有音频文件
        return false;
    }

    protected void doLoad(String filename) {
        int errorCode = 0;

        // Destroys any previously loaded native animation before loading the new one.
        clearNativeResources();

        // 清除音频相关内容
        mAudioItems.clear();
        if(null != mSoundPool) {
            mSoundPool.release();
            mSoundPool = null;
        }

        final long start_time = System.currentTimeMillis();

        long playerID = mNativePlayer.innerNativeLoad(filename);

        if(0 != playerID) {
            // Integer frame budget in ms, e.g. 30 fps gives 1000/30 = 33.
            mDurationTime = 1000 / mNativePlayer.innerNativeGetFPS();
        }

        // -1 reports a failed native load; 0 is success.
        errorCode = playerID == 0 ? -1 : 0;
        if (errorCode == 0) {
            updateViewRect();

            // The new native player is given the surface size recorded earlier, because this load
            // may happen after the surface was created.
            mNativePlayer.innerNativeResize(mWidth, mHeight);

            GLES20.glViewport(0, 0, mWidth, mHeight);

            // Replaces the extension with "json", e.g. "/sdcard/gift.a2m" becomes
            // "/sdcard/gift.json".
            String json_path = filename.substring(0, filename.lastIndexOf('.') + 1) + "json";
            // 音频加载成功时，由音频加载完成的回调通知onLoaded
            if (doLoadAudios(json_path, start_time)) {
                // Returning here also skips the load-time log below, because the audio callback
                // reports completion instead.
                return;
            }
        }

        // Copied into a final local so the posted Runnable can capture it.
        final int finalErrorCode = errorCode;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLoaded(finalErrorCode);
                    Y2ALoggers.i(TAG, mPlayerUID + "a2m onLoaded");
                }
            }
        });


        Y2ALoggers.i(TAG, String.format(mPlayerUID + " xlb load time %d ms, playerID %d",
                System.currentTimeMillis() - start_time, playerID));
    }

    protected void doPlay(Y2APlayerInner.PlayParams playParams) {
        Y2ALoggers.i(TAG, mPlayerUID + "a2m doPlay enter");

        int errorCode = mNativePlayer.innerNativePlay(playParams.mSpeed, playParams.mLoopCount);

        // The listener hears the native error code whether or not play succeeded, but only a 0
        // result marks the player as playing.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPlayed(errorCode);
                    Y2ALoggers.i(TAG, mPlayerUID + "a2m onPlayed");
                }
            }
        });

        if(errorCode == 0) {
            mIsPlaying = true;
        }

        Y2ALoggers.i(TAG, String.format(mPlayerUID + " xlb play errorCode %d", errorCode));
        Y2ALoggers.i(TAG, mPlayerUID + "a2m doPlay leave");
    }

    protected void doPause(int isPause) {
        Y2ALoggers.i(TAG, mPlayerUID + "a2m doPause enter");

        mNativePlayer.innerNativePause(isPause == 1);

        Y2ALoggers.i(TAG, mPlayerUID + "a2m doPause leave");
    }

    protected void clearNativeResources() {
        Y2ALoggers.i(TAG, mPlayerUID + "a2m clearNativeResources");

        // Shared by doLoad and doStop to release the current native animation.
        mNativePlayer.innerNativeDestroy();
    }

    protected void doStop() {

        Y2ALoggers.i(TAG, mPlayerUID + "a2m doStop enter");

        // With nothing loaded, no listener callbacks fire and the GL view is not paused.
        if ( 0 == mNativePlayer.getNativeID()) {
            return;
        }

        clearNativeResources();

        // 删除音频相关内容
        if(mAudioItems.size() > 0) {
            // Stops each sound before the pool is released.
            for(Y2AAudioItem audioItem : mAudioItems) {
                audioItem.stop(mSoundPool);
            }
        }
        mAudioItems.clear();
        if(null != mSoundPool) {
            mSoundPool.release();
            mSoundPool = null;
        }

        // onStopped and then onDestroyed reach the listener on the main thread. Pausing the GL
        // view is posted there too and runs even when no listener is set.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onStopped();
                    Y2ALoggers.i(TAG, mPlayerUID + "a2m onStopped");

                    mListener.onDestroyed();
                    Y2ALoggers.i(TAG, mPlayerUID + "a2m onDestroyed");
                }

                // 停止GLView的绘制
                mY2AGLView.glPause();
            }
        });

        // Resetting the ID makes later doStop calls and draw frames treat the player as unloaded.
        mNativePlayer.resetNativeID();

        Y2ALoggers.i(TAG, mPlayerUID + "a2m doStop leave");
    }

    protected void doSetOffset(Y2APlayerInner.OffsetParams offsetParams) {
        mNativePlayer.innerNativeSetOffset(offsetParams.mOffsetX, offsetParams.mOffsetY);
    }

    protected void doSetImageForSprite(Y2APlayerInner.ImageSpriteParams imageSpriteParams) {
        mNativePlayer.innerNativeSetImageForSprite(imageSpriteParams.mImageKey, imageSpriteParams.mImagePath);
    }

    protected void doClearImageSprite(String imageKey) {
        mNativePlayer.innerNativeClearImageForSprite(imageKey);
    }

    protected void doSetTextForSprite(Y2APlayerInner.TextSpriteParams textSpriteParams) {
        mNativePlayer.innerNativeSetTextForSprite(textSpriteParams.mImageKey,
                textSpriteParams.mTtfFilePath,
                textSpriteParams.mText,
                textSpriteParams.mFontSize,
                textSpriteParams.mRed,
                textSpriteParams.mGreen,
                textSpriteParams.mBlue,
                textSpriteParams.mAlpha);
    }

    protected void doSetTextForSprite(String imageKey, StaticLayout staticLayout) {
        int bitmapWidth = staticLayout.getWidth();
        int bitmapHeight = staticLayout.getHeight();
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // An ARGB_8888 bitmap starts fully transparent, so only the drawn text carries alpha
            // into the sprite.
            Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(),
                    staticLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            staticLayout.draw(canvas);
            mNativePlayer.innerNativeSetTextImageForSprite(imageKey, bitmap);
        }
        else {
            Y2ALoggers.e(TAG, mPlayerUID + " layout width or height equal zero.");
        }
    }

    protected void doClearTextSprite(String imageKey) {
        mNativePlayer.innerNativeClearTextForSprite(imageKey);
    }

    protected void doSetFlipX(int isFlip) {
        mNativePlayer.innerNativeSetFLipX(isFlip == 1);
    }

    protected void doSetFlipY(int isFlip) {
        mNativePlayer.innerNativeSetFLipY(isFlip == 1);
    }

    protected void doSetScaleMode(int scaleMode) {
        mNativePlayer.innerNativeSetScaleMode(scaleMode);
    }

    protected void updateViewRect() {
        // 高32位为宽，低32位为高
        long sizer = mNativePlayer.innerNativeGetSize();
        // The native call packs width in the high 32 bits and height in the low 32; the int cast
        // keeps the low 32 bits, e.g. 0x000002D0_00000500 decodes to 720 x 1280.
        int anim_width = (int)((sizer >> 32) & 0XFFFFFFFF);
        int anim_height = (int)(sizer & 0XFFFFFFFF);
        mAnimSizer.set(anim_width, anim_height);

        // Aspect-fit scale; e.g. surface 1080x1080 with animation 720x1280 gives min(1.5, 0.84375)
        // = 0.84375, so w is 607 and h is 1080, and the rect is (236, 0, 843, 1080).
        float max_scale = Math.min((float)mWidth / anim_width, (float)mHeight / anim_height);
        int w = (int)(max_scale * anim_width);
        int h = (int)(max_scale * anim_height);

        int start_x = (mWidth - w) >> 1;
        int start_y = (mHeight - h) >> 1;
        mVisiableRect.set(start_x, start_y, start_x + w, start_y + h);
    }

    /**
     * @return 返回动画大小
     */
    public Point getY2ASizer() {
        // Returns the same Point that updateViewRect overwrites on each load and surface change.
        return mAnimSizer;
    }
}
