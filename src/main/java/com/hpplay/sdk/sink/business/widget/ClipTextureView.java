/*
 * A TextureView that measures itself to the width and height last passed to setLayoutParams and
 * reports that size to an optional listener.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.view.TextureView;
import android.view.ViewGroup;

public class ClipTextureView extends TextureView {

    private int mWidth;
    private int mHeight;
    private OnLayoutChangedListener mListener;

    public ClipTextureView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only positive stored sizes are forced; MATCH_PARENT (-1), WRAP_CONTENT (-2) or zero fall
        // back to normal measuring.
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Stored before super.setLayoutParams so the layout pass it triggers measures with the new
        // size; the listener is told afterwards.
        mWidth = params.width;
        mHeight = params.height;
        super.setLayoutParams(params);
        if (mListener != null) {
            mListener.onLayoutChanged(mWidth, mHeight);
        }
    }

    public void setLayoutChangedListener(OnLayoutChangedListener listener) {
        this.mListener = listener;
    }

    public interface OnLayoutChangedListener {
        public void onLayoutChanged(int width, int height);
    }

}
