package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that remembers the URL of the image it shows, so a caller can skip reloading the same
 * image. The image itself is loaded by the caller through ImageProxy; setUrl only records it.
 */
public class UrlImageView extends ImageView {
    private String mUrl;

    public UrlImageView(Context context) {
        super(context);
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Null until setUrl is called, and after setUrl(null).
     */
    public String getUrl() {
        return mUrl;
    }
}
