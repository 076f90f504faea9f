package com.hpplay.sdk.sink.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds simple code-drawn drawables: rounded rectangles and QR code bitmaps.
 */
public class DrawableUtils {
    private static final String TAG = "DrawableUtils";

    /**
     * Filled rounded rectangle; radius is in pixels.
     */
    public static GradientDrawable getBgDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Filled rounded rectangle with a border; radius and strokeWidth are in pixels.
     */
    public static GradientDrawable getBgDrawable(int radius, int color, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = getBgDrawable(radius, color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * Like getBgDrawable, but the radius is a design size scaled by Utils.getRelativeWidth and the
     * color is a "#RRGGBB" or "#AARRGGBB" string.
     */
    public static GradientDrawable getRelativeBgDrawable(int radius, String color) {
        return getBgDrawable(Utils.getRelativeWidth(radius), Color.parseColor(color));
    }

    /**
     * Encodes content as a black-on-white QR code of size x size pixels, with a quiet zone of
     * margin modules. Returns null for empty content or when encoding fails.
     */
    public static Bitmap createQRCode(String content, int size, int margin) {
        if (TextUtils.isEmpty(content) || size <= 0) {
            SinkLog.w(TAG, "createQRCode ignore, invalid input");
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, Math.max(margin, 0));
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }
}
