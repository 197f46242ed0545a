/*
 * Drives IY2AGLViewRenderer from GLSurfaceView's own GL thread. Events go into a locked list, and
 * onDrawFrame swaps them out under the lock, runs them in order, then draws. glQueueEvent switches
 * back to continuous rendering, which is what lets the next onDrawFrame drain the queue after
 * glPause. setGlViewRenderer has to come before the surface exists, since every callback calls
 * mRenderer with no null check.
 */
package com.yy.y2aplayerandroid.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import com.yy.y2aplayerandroid.log.Y2ALoggers;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView with the same contract as Y2AGLTextureView. Its events are queued here rather than with
 * queueEvent, so that glClearQueueEvents can drop them; glPause stops the continuous drawing.
 */
public class Y2AGLSurfaceView extends GLSurfaceView implements IY2AGLView, GLSurfaceView.Renderer {
    private static final String TAG = Y2AGLSurfaceView.class.getSimpleName();

    private final List<Runnable> mEvents = new ArrayList<>();

    private IY2AGLViewRenderer mRenderer = null;
    private int mPlayerUID = 0;

    public Y2AGLSurfaceView(Context context) {
        super(context);
        // GLES 2 with an 8-bit RGBA config and no depth or stencil buffer; with the translucent
        // holder format, transparent pixels show what lies behind.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(this);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void glQueueEvent(Runnable event) {
        synchronized (mEvents) {
            mEvents.add(event);
        }
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void glClearQueueEvents() {
        synchronized (mEvents) {
            mEvents.clear();
        }
    }

    @Override
    public void glPause() {
        // In WHEN_DIRTY mode no frame runs on its own, so events queued meanwhile wait until
        // glQueueEvent restores continuous mode.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void setGlZOrderOnTop(boolean onTop) {
        setZOrderOnTop(onTop);
    }

    @Override
    public void setPlayerUID(int playerUID) {
        mPlayerUID = playerUID;
    }

    @Override
    public void setGlViewRenderer(IY2AGLViewRenderer renderer) {
        mRenderer = renderer;
    }

    @Override
    public View getGlView() {
        return this;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Y2ALoggers.i(TAG, mPlayerUID + " surface destroyed");
        // Queued before the surface goes, so that it runs on the GL thread while EGL is still current.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.onInnerCleanup();
            }
        });
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mRenderer.onInnerSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mRenderer.onInnerSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        List<Runnable> events;
        synchronized (mEvents) {
            // Copying and clearing under the lock lets events run unlocked, so queueing can go on
            // meanwhile; anything queued while they run waits for the next frame.
            events = new ArrayList<>(mEvents);
            mEvents.clear();
        }
        for (Runnable event : events) {
            event.run();
        }
        mRenderer.onInnerDrawFrame();
    }
}
