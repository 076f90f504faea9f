package com.hpplay.sdk.sink.util.imageproxy;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Fluent image request shared by the image framework wrappers: load first, then builder options,
 * then one of the terminal calls (into, get, downloadOnly).
 */
public interface ImageCreator {

    ImageCreator load(String uri);

    ImageCreator load(File file);

    ImageCreator fit();

    ImageCreator centerInside();

    ImageCreator isSkipMemoryCache(boolean skip);

    ImageCreator isSkipDiskCache(boolean skip);

    ImageCreator noFade();

    /**
     * Loads the image as the background of the given view.
     */
    void get(View drawView);

    ImageCreator placeHolder(Drawable drawable);

    void into(ImageView targetImg);

    void into(ImageView targetImg, Callback callback);

    /**
     * Fetches the image into the cache without showing it.
     */
    void downloadOnly();

    void cancelRequest(ImageView imageView);

    void clearCache();
}
