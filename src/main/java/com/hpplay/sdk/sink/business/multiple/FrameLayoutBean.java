package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Where to show the music UI of a cast session once its wait for mirror video runs out.
 */
public class FrameLayoutBean {
    public String key;
    public Context context;
    public FrameLayout container;
}
