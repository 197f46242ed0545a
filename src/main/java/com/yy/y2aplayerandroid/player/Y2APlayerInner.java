/*
 * Binds a Java object to one native player handle and exposes the native entry points. Loading
 * comes first: the static nativeLoad returns the handle, and innerNativeLoad stores it before
 * returning it. resetNativeID zeroes the field without any native call. The four nested classes
 * are final-field holders that group the arguments of the play, offset, image sprite and text
 * sprite calls.
 */
package com.yy.y2aplayerandroid.player;

import android.graphics.Bitmap;

/**
 * Java side of the native renderer (liby2aplayer). Every innerNative* call works on the player
 * whose ID innerNativeLoad returned; with ID 0 the renderer changes nothing.
 */
public class Y2APlayerInner {

    public static class PlayParams {
        public final float mSpeed;
        public final int mLoopCount;

        public PlayParams(float speed, int loopCount) {
            mSpeed = speed;
            mLoopCount = loopCount;
        }
    }

    public static class OffsetParams {
        public final float mOffsetX;
        public final float mOffsetY;

        public OffsetParams(float offsetX, float offsetY) {
            mOffsetX = offsetX;
            mOffsetY = offsetY;
        }
    }

    public static class ImageSpriteParams {
        public final String mImageKey;
        public final String mImagePath;

        public ImageSpriteParams(String imageKey, String imagePath) {
            mImageKey = imageKey;
            mImagePath = imagePath;
        }
    }

    public static class TextSpriteParams {
        public final String mImageKey;
        public final String mTtfFilePath;
        public final String mText;
        public final int mFontSize;
        public final float mRed;
        public final float mGreen;
        public final float mBlue;
        public final float mAlpha;

        public TextSpriteParams(String imageKey, String ttfFilePath, String text, int fontSize,
                                float red, float green, float blue, float alpha) {
            mImageKey = imageKey;
            mTtfFilePath = ttfFilePath;
            mText = text;
            mFontSize = fontSize;
            mRed = red;
            mGreen = green;
            mBlue = blue;
            mAlpha = alpha;
        }
    }

    /**
     * Read by the native methods below.
     */
    private long mNativeID = 0;

    public long getNativeID() {
        return mNativeID;
    }

    /**
     * Only zeroes the field; no native call is made, so whatever the old handle referred to is not
     * touched here.
     */
    public void resetNativeID() {
        mNativeID = 0;
    }

    /**
     * The field is overwritten even when nativeLoad returns 0, so a failed load leaves this object
     * without a handle.
     */
    public long innerNativeLoad(String filename) {
        mNativeID = nativeLoad(filename);
        return mNativeID;
    }

    private static native long nativeLoad(String filename);

    public native int innerNativeGetFPS();

    /**
     * @return 高32位为宽，低32位为高
     */
    public native long innerNativeGetSize();

    public native void innerNativeResize(int width, int height);

    public native int innerNativePlay(float speed, int loopCount);

    public native void innerNativePause(boolean isPaused);

    public native void innerNativeRender();

    public native int innerNativeGetFrameIndex();

    public native boolean innerNativeIsStopped();

    public native void innerNativeResourceRecycle();

    public native void innerNativeDestroy();

    public native void innerNativeSetOffset(float offsetX, float offsetY);

    public native void innerNativeSetImageForSprite(String imageKey, String imagePath);

    public native void innerNativeClearImageForSprite(String imageKey);

    public native void innerNativeSetTextForSprite(String imageKey, String ttfFilePath, String text, int fontSize,
                                                   float red, float green, float blue, float alpha);

    public native void innerNativeSetTextImageForSprite(String imageKey, Bitmap bitmap);

    public native void innerNativeClearTextForSprite(String imageKey);

    public native void innerNativeSetFLipX(boolean isFlip);

    public native void innerNativeSetFLipY(boolean isFlip);

    public native void innerNativeSetScaleMode(int scaleMode);
}
