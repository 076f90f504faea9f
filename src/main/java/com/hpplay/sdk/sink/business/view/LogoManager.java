/*
 * Builds a logo row made of an image loaded from a URL with a white title to its right, both
 * vertically centred in a RelativeLayout. It keeps references to the image, the text and the row.
 * Sizes and margins come from Utils.getRelativeWidth, so they scale together with that helper's
 * result. hideLogo and showLogo change the row's visibility and do nothing before createLogoView
 * has run.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class LogoManager {
    private static final String TAG = "LogoManager";

    public static final int LOGO_NORMAL = 1;
    public static final int LOGO_MIRROR = 2;

    private ImageView mLogoImageView;
    private TextView mLogoTxt;
    private View mLogoView;

    /**
     * Each call builds a new layout and overwrites all three stored references, so only the latest
     * logo can be hidden or shown.
     */
    public View createLogoView(Context context, String title, String logoUrl) {
        SinkLog.i(TAG, "createLogoView " + " logoText: " + title + "  logoUrl: " + logoUrl);
        RelativeLayout logoLayout = new RelativeLayout(context);

        ImageView imageView = new ImageView(context);
        // A generated id is needed so the text can be positioned RIGHT_OF the image.
        imageView.setId(Utils.generateViewId());
        ImageProxy.with(context).load(logoUrl).noFade().into(imageView);
        // Both dimensions use getRelativeWidth(40), which keeps the image square.
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(40), Utils.getRelativeWidth(40));
        imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(imageViewLayoutParams);
        mLogoImageView = imageView;
        logoLayout.addView(imageView);

        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        // The size is applied in raw pixels rather than sp, so it follows getRelativeWidth and not
        // the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(38));

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.leftMargin = Utils.getRelativeWidth(12);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        mLogoTxt = textView;
        textView.setLayoutParams(textViewParams);
        logoLayout.addView(textView);
        mLogoView = logoLayout;
        return logoLayout;
    }

    public void updateLanguage() {
        if (mLogoView != null) {
            if (mLogoImageView != null) {
            }
            if (mLogoTxt != null) {
            }
        }
    }

    public View getLogoView() {
        return mLogoView;
    }

    public void hideLogo() {
        if (mLogoView != null) {
            // INVISIBLE keeps the row's space in the layout, unlike GONE, so surrounding views do
            // not shift when the logo toggles.
            mLogoView.setVisibility(View.INVISIBLE);
        }
    }

    public void showLogo() {
        if (mLogoView != null) {
            mLogoView.setVisibility(View.VISIBLE);
        }
    }
}
