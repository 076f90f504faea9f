/*
 * Adapts Glide's request builder to the ImageCreator chain. A load call builds a new request and
 * keeps it in mDrawableRequest, and each option method changes that same request and returns this.
 * A final call (get, into or downloadOnly) then starts the request. Most option methods use the
 * stored request, so a load call must come first, and each load replaces the request built before
 * it. The static disk-cache flag is shared by all instances and sets the starting disk strategy of
 * each new request. clearCache empties Glide's memory cache only on the main thread and always
 * clears the disk cache away from it.
 */
package com.hpplay.sdk.sink.util.imageproxy.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageCreator;

import java.io.File;

public class GlideCreator implements ImageCreator {
    private final String TAG = "GlideCreator";
    private Context mContext;
    private DrawableTypeRequest mDrawableRequest;
    /**
     * Static, so setDiskCache affects every instance. It is only read inside load, so a change
     * applies to requests built later, not to one already built.
     */
    private static boolean isDiskCache = true;

    public GlideCreator(Context context) {
        mContext = context;
    }

    @Override
    public ImageCreator load(String url) {
        // URL loads keep memory caching on. RESULT stores the transformed result on disk, and NONE
        // writes nothing to the disk cache.
        mDrawableRequest = Glide.with(mContext).load(url);
        mDrawableRequest.skipMemoryCache(false);
        if (isDiskCache) {
            mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.RESULT);
        } else {
            mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return this;
    }

    @Override
    public ImageCreator load(File file) {
        mDrawableRequest = Glide.with(mContext).load(file);
        // Unlike URL loads, file loads skip the memory cache by default; a later isSkipMemoryCache
        // call can override this.
        mDrawableRequest.skipMemoryCache(true);
        if (isDiskCache) {
            mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.RESULT);
        } else {
            mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return this;
    }

    @Override
    public ImageCreator fit() {
        // Leaves the request unchanged and returns this only so the chain continues.
        return this;
    }

    @Override
    public ImageCreator centerInside() {
        // centerInside is carried out with Glide's fitCenter transformation.
        mDrawableRequest.fitCenter();
        return this;
    }

    @Override
    public ImageCreator isSkipMemoryCache(boolean isSkipMem) {
        mDrawableRequest.skipMemoryCache(isSkipMem);
        return this;
    }

    @Override
    public ImageCreator isSkipDiskCache(boolean isSkipDisk) {
        // Overrides the strategy that load picked from isDiskCache, for this request only.
        if (isSkipDisk) {
            mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            mDrawableRequest.diskCacheStrategy(DiskCacheStrategy.RESULT);
        }
        return this;
    }

    @Override
    public ImageCreator noFade() {
        mDrawableRequest.dontAnimate();
        return this;
    }

    @Override
    public void get(final View view) {
        if (view == null) {
            SinkLog.i(TAG, "get bitmap , view is empty");
            return;
        }

        // Decodes a Bitmap and sets it as the view's background through Utils, so any View can be
        // the target, not only an ImageView. A failed load is not reported.
        mDrawableRequest.asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation glideAnimation) {
                if (view != null) {
                    Utils.setBackgroundDrawable(view, bitmap);
                }
            }
        });
    }

    @Override
    public ImageCreator placeHolder(Drawable drawable) {
        mDrawableRequest.placeholder(drawable);
        return this;
    }

    @Override
    public void into(ImageView view) {
        mDrawableRequest.into(view);
    }

    @Override
    public void into(final ImageView view, final Callback callback) {
        // Both listener methods return false, so Glide still applies its own handling after the
        // callback: it sets the drawable on success and shows any error placeholder on failure.
        mDrawableRequest.listener(new RequestListener<Object, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean b) {
                SinkLog.w(TAG, "into onException:" + e);
                if (callback != null) {
                    callback.onError();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return false;
            }
        }).into(view);
    }

    @Override
    public void downloadOnly() {
        // Integer.MIN_VALUE for both sizes asks for the original size, so the source is fetched
        // into the cache without being decoded for any view.
        mDrawableRequest.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void cancelRequest(ImageView imageView) {
        if (imageView != null) {
            // Cancels any load still pending for this view and releases the resource shown in it.
            Glide.clear(imageView);
        }
    }

    public static void setDiskCache(boolean diskCache) {
        isDiskCache = diskCache;
    }

    @Override
    public void clearCache() {
        try {
            // Glide's clearMemory must run on the main thread, so on any other thread the memory
            // cache is left as it is.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(mContext).clearMemory();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        try {
            // Disk cache must not be cleared on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Starts a plain background thread, so clearCache returns before the disk is
                // actually cleared.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(mContext).clearDiskCache();
                    }
                }).start();
            } else {
                // Already off the main thread, so the clear runs on the calling thread and blocks
                // it until it finishes.
                Glide.get(mContext).clearDiskCache();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

    }
}
