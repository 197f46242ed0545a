/*
 * One process-wide switch that picks which GL view a new player builds; volatile, so a change from
 * any thread is seen.
 */
package com.yy.y2aplayerandroid.player;

/**
 * 播放器全局配置，需在创建Y2APlayer之前设置
 */
public class Y2AConfig {
    private static volatile boolean sUseGlSurfaceView = false;

    /**
     * @param use 是否使用GLSurfaceView（默认使用TextureView）
     */
    public static void setUseGlSurfaceView(boolean use) {
        sUseGlSurfaceView = use;
    }

    public static boolean useGlSurfaceView() {
        return sUseGlSurfaceView;
    }
}
