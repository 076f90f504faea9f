/*
 * Chooses between the Glide and Picasso image libraries and hands out a matching ImageCreator. A
 * static initialiser checks by reflection whether the Glide class is present; with() then builds a
 * GlideCreator or PicassoCreator from the application context and stores it in a static field.
 * Every instance method passes its call to that static creator, so with() must run first, and all
 * ImageProxy instances share whichever creator was built last.
 */
package com.hpplay.sdk.sink.util.imageproxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.glide.GlideCreator;
import com.hpplay.sdk.sink.util.imageproxy.picasso.PicassoCreator;

import java.io.File;

public class ImageProxy implements ImageCreator {
    private static final String TAG = "ImageProxy";

    private static boolean isGlide;
    private static ImageCreator mImageCreator;

    static {
        try {
            // If the class is absent, the ClassNotFoundException is caught below and Picasso is
            // selected.
            Class clazz = Class.forName("com.bumptech.glide.Glide");
            if (clazz != null) {
                isGlide = true;
            } else {
                isGlide = false;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "static find class error " + e);
            isGlide = false;
        }
        SinkLog.i(TAG, "static check img framework, isGlide=" + isGlide);
    }

    public ImageProxy() {
    }

    public static ImageCreator with(Context context) {
        if (isGlide) {
            // Each call builds a new creator and replaces the shared one that the instance methods
            // below forward to.
            mImageCreator = new GlideCreator(context.getApplicationContext());
        } else {
            mImageCreator = new PicassoCreator(context.getApplicationContext());
        }
        return mImageCreator;
    }

    // 以下方法委托给with()创建的实例实现
    @Override
    public ImageCreator load(String uri) {
        // If with() has not run, mImageCreator is null and this call throws NullPointerException,
        // as do the other forwarding methods.
        return mImageCreator.load(uri);
    }

    @Override
    public ImageCreator load(File file) {
        return mImageCreator.load(file);
    }

    @Override
    public ImageCreator fit() {
        return mImageCreator.fit();
    }

    @Override
    public ImageCreator centerInside() {
        return mImageCreator.centerInside();
    }

    @Override
    public ImageCreator isSkipMemoryCache(boolean skip) {
        return mImageCreator.isSkipMemoryCache(skip);
    }

    @Override
    public ImageCreator isSkipDiskCache(boolean skip) {
        return mImageCreator.isSkipDiskCache(skip);
    }

    @Override
    public ImageCreator noFade() {
        return mImageCreator.noFade();
    }

    @Override
    public void get(View drawView) {
        mImageCreator.get(drawView);
    }

    @Override
    public ImageCreator placeHolder(Drawable drawable) {
        return mImageCreator.placeHolder(drawable);
    }

    @Override
    public void into(ImageView targetImg) {
        mImageCreator.into(targetImg);
    }

    @Override
    public void into(ImageView targetImg, Callback callback) {
        mImageCreator.into(targetImg, callback);
    }

    @Override
    public void downloadOnly() {
        mImageCreator.downloadOnly();
    }

    @Override
    public void cancelRequest(ImageView imageView) {
        mImageCreator.cancelRequest(imageView);
    }

    public static boolean isGlide() {
        return isGlide;
    }

    public static void setIsGlide(boolean is) {
        // Replaces the detected choice; it only affects creators built by later with() calls.
        isGlide = is;
    }

    @Override
    public void clearCache() {
        mImageCreator.clearCache();
    }
}
