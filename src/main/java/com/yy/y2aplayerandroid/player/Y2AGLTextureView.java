/*
 * Runs one GL thread per SurfaceTexture lifetime. onSurfaceTextureAvailable starts it, guardedRun
 * builds an EGL14 context on the texture and loops, and onSurfaceTextureDestroyed raises the exit
 * flag and joins it. The main thread and GL thread meet only through mEvents' monitor, which
 * carries queued events, the pause flag, the size and the exit request. Each pass takes a snapshot
 * under the lock and then works outside it; while paused with nothing queued and no resize, the
 * thread sleeps in wait.
 */
package com.yy.y2aplayerandroid.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.TextureView;
import android.view.View;

import com.yy.y2aplayerandroid.log.Y2ALoggers;

import java.util.ArrayList;
import java.util.List;

/**
 * TextureView with a GL thread of its own: EGL14 on the view's SurfaceTexture, queued events run in
 * order, then a frame is drawn unless paused.
 */
public class Y2AGLTextureView extends TextureView implements IY2AGLView, TextureView.SurfaceTextureListener {
    private static final String TAG = Y2AGLTextureView.class.getSimpleName();

    /**
     * Its lock guards it and the five fields after it, which the main thread and the GL thread share.
     */
    private final List<Runnable> mEvents = new ArrayList<>();
    private boolean mPaused = false;
    private boolean mExit = false;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mSizeChanged = false;

    private IY2AGLViewRenderer mRenderer = null;
    private Thread mGLThread = null;
    private int mPlayerUID = 0;

    public Y2AGLTextureView(Context context) {
        super(context);
        // Non-opaque so the GL alpha channel blends with the views beneath.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    @Override
    public void glQueueEvent(Runnable event) {
        synchronized (mEvents) {
            mEvents.add(event);
            // Clearing mPaused and waking the thread means one queued event both runs and restarts
            // the per-pass draw.
            mPaused = false;
            mEvents.notifyAll();
        }
    }

    @Override
    public void glClearQueueEvents() {
        synchronized (mEvents) {
            mEvents.clear();
        }
    }

    @Override
    public void glPause() {
        synchronized (mEvents) {
            // No notify is needed: the GL thread sees the flag at its next snapshot and then
            // blocks in wait if nothing else is pending.
            mPaused = true;
        }
    }

    @Override
    public void setGlZOrderOnTop(boolean onTop) {
        if (onTop) {
            // false leaves the child order unchanged.
            bringToFront();
        }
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
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int width, int height) {
        Y2ALoggers.i(TAG, mPlayerUID + " surface available " + width + "x" + height);
        synchronized (mEvents) {
            // mExit is reset so a surface that follows a destroyed one starts a loop instead of
            // exiting at once; mSizeChanged makes the first pass call onInnerSurfaceChanged.
            mExit = false;
            mWidth = width;
            mHeight = height;
            mSizeChanged = true;
        }
        // A fresh thread for each surface, named with the player UID, e.g. Y2AGLTextureView-7.
        mGLThread = new Thread(new Runnable() {
            @Override
            public void run() {
                guardedRun(surfaceTexture);
            }
        }, TAG + "-" + mPlayerUID);
        mGLThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        synchronized (mEvents) {
            mWidth = width;
            mHeight = height;
            mSizeChanged = true;
            // Wakes the thread so a resize is reported even while paused.
            mEvents.notifyAll();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Y2ALoggers.i(TAG, mPlayerUID + " surface destroyed");
        synchronized (mEvents) {
            mExit = true;
            mEvents.notifyAll();
        }
        // The GL thread cleans up and releases EGL before the SurfaceTexture goes.
        try {
            mGLThread.join();
        }
        catch (InterruptedException e) {
            // Keeps the main thread's interrupt status for its caller.
            Thread.currentThread().interrupt();
        }
        mGLThread = null;
        // true lets TextureView release the SurfaceTexture itself, now that EGL no longer uses it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void guardedRun(SurfaceTexture surfaceTexture) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        // RGBA 8888 and ES2-renderable; only the first matching config is taken.
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, configCount, 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture,
                new int[]{EGL14.EGL_NONE}, 0);
        // Must be current before onInnerSurfaceCreated so the renderer's GL calls reach this
        // context.
        EGL14.eglMakeCurrent(display, surface, surface, context);

        mRenderer.onInnerSurfaceCreated();

        List<Runnable> events = new ArrayList<>();
        while (true) {
            boolean sizeChanged;
            int width;
            int height;
            boolean paused;
            synchronized (mEvents) {
                // Sleeps only while every reason to wake is absent, so an unpaused view never
                // waits and draws on each pass.
                while (!mExit && mEvents.isEmpty() && mPaused && !mSizeChanged) {
                    try {
                        mEvents.wait();
                    }
                    catch (InterruptedException e) {
                        // An interrupt is handled like a destroy request and ends the loop.
                        mExit = true;
                    }
                }
                if (mExit) {
                    break;
                }
                // Events move to a thread-local list and run without the lock; a
                // glClearQueueEvents after this point no longer reaches them.
                events.addAll(mEvents);
                mEvents.clear();
                sizeChanged = mSizeChanged;
                mSizeChanged = false;
                width = mWidth;
                height = mHeight;
                paused = mPaused;
            }

            // A resize is reported ahead of the events and the draw of the same pass.
            if (sizeChanged) {
                mRenderer.onInnerSurfaceChanged(width, height);
            }
            for (Runnable event : events) {
                event.run();
            }
            events.clear();

            if (!paused) {
                mRenderer.onInnerDrawFrame();
                // Swapped only after a draw; paused passes leave the last swapped frame on screen.
                EGL14.eglSwapBuffers(display, surface);
            }
        }

        // Cleanup runs while the context is still current, before it is unbound.
        mRenderer.onInnerCleanup();

        // Unbinding first lets the surface and context be destroyed; eglTerminate then ends the
        // connection eglInitialize opened.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
