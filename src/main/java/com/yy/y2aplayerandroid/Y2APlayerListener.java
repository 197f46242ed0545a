package com.yy.y2aplayerandroid;

/**
 * Y2APlayer的回调，均在主线程中调用
 */
public interface Y2APlayerListener {
    /**
     * @param errorCode 0 加载成功，-1 加载失败
     */
    void onLoaded(int errorCode);

    /**
     * @param errorCode 0 开始播放，-1 播放失败
     */
    void onPlayed(int errorCode);

    void onStopped();

    void onDestroyed();
}
