package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A view that builds its own layout in code.
 */
public interface IView {

    /**
     * Builds the layout of this view and returns its root.
     */
    ViewGroup makeView(Context context);
}
