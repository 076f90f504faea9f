/*
 * Satisfies the ImageCreator interface without loading anything. Builder calls hand back the same
 * object, and final calls draw nothing and never signal a Callback.
 */
package com.hpplay.sdk.sink.util.imageproxy.picasso;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageCreator;

import java.io.File;

// Every operation of this creator is a no-op
public class PicassoCreator implements ImageCreator {
    private final String TAG = "PicassoCreator";
    private Context mContext;

    public PicassoCreator(Context context) {
        mContext = context;
    }

    @Override
    public ImageCreator load(String url) {
        return this;
    }

    @Override
    public ImageCreator load(File file) {
        return this;
    }

    @Override
    public ImageCreator fit() {
        return this;
    }

    @Override
    public ImageCreator centerInside() {
        return this;
    }

    @Override
    public ImageCreator isSkipMemoryCache(boolean isSkipMem) {
        return this;
    }

    @Override
    public ImageCreator isSkipDiskCache(boolean isSkipDisk) {
        return this;
    }

    @Override
    public ImageCreator noFade() {
        return this;
    }

    /**
     * The view is left as it is, and no background is set.
     */
    @Override
    public void get(final View view) {

    }

    @Override
    public ImageCreator placeHolder(Drawable drawable) {
        return this;
    }

    @Override
    public void into(ImageView view) {

    }

    /**
     * The callback is never invoked, so a caller waiting for onSuccess or onError gets neither.
     */
    @Override
    public void into(final ImageView view, final Callback callback) {

    }

    @Override
    public void downloadOnly() {

    }

    /**
     * Nothing is pending, so there is nothing to cancel.
     */
    @Override
    public void cancelRequest(ImageView imageView) {

    }

    @Override
    public void clearCache() {

    }
}
