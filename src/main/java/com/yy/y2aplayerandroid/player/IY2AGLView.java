/*
 * Contract shared by the TextureView and GLSurfaceView GL views: callers queue work onto the GL
 * thread, may drop or pause it, and supply the renderer that thread drives.
 */
package com.yy.y2aplayerandroid.player;

import android.view.View;

/**
 * 带独立GL线程的视图
 */
public interface IY2AGLView {
    /**
     * 在GL线程中按顺序执行，并恢复绘制
     */
    void glQueueEvent(Runnable event);

    /**
     * 丢弃尚未执行的事件
     */
    void glClearQueueEvents();

    /**
     * 暂停绘制（事件仍会执行），直到下一次glQueueEvent
     */
    void glPause();

    void setGlZOrderOnTop(boolean onTop);

    void setPlayerUID(int playerUID);

    void setGlViewRenderer(IY2AGLViewRenderer renderer);

    View getGlView();
}
