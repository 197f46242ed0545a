/*
 * Views call these in order: created, then changed, a draw per frame, and cleanup last.
 */
package com.yy.y2aplayerandroid.player;

/**
 * GL视图的绘制回调，均在GL线程中调用
 */
public interface IY2AGLViewRenderer {
    void onInnerSurfaceCreated();

    void onInnerSurfaceChanged(int width, int height);

    void onInnerDrawFrame();

    void onInnerCleanup();
}
