/*
 * Draws a remote cursor as an ImageView over a FrameLayout, taking icon bitmaps and pointer
 * coordinates from any thread and applying them on the main thread through a Handler. addMouseView
 * must run first to create the view. setMouseImage or setMouseImageRGBA then store a bitmap under
 * a lock and post a resize-and-draw message, and only after that message has set the image does
 * setMouseViewPosition begin posting positions. Coordinates are mapped from the sender's video
 * size onto the screen using the static offset and video size fields, and the scale ratio found
 * there also sizes later icons.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hpplay.sdk.sink.util.Utils;

import java.nio.ByteBuffer;

public class Mouse {

    /**
     * Set on the main thread only once a bitmap has been applied to the view; setMouseViewPosition
     * drops every coordinate until then.
     */
    private boolean bSetMouseImage = false;
    /**
     * Lets setMouseHide hide the view once, and lets handleMessage show it again on the next
     * message.
     */
    private boolean isMouseVisibility = false;
    /**
     * Static, so shared by every instance: the screen offset of the video area's top-left corner;
     * when both are 0, setMouseViewPosition centres the video itself.
     */
    public static int XPOS = 0;
    public static int YPOS = 0;
    /**
     * Displayed video size in screen pixels, -1 until set through the static setters.
     */
    public static int REALVIDEOWIDTH = -1;
    public static int READLVIDEOHEIGTH = -1;

    private ImageView mMouseFrame;
    private FrameLayout.LayoutParams mouseParams;

    private final int WHAT_MESSAGE_PNG = 1;//png数据
    private final int WHAT_MESSAGE_POSITION = 2;//moues鼠标的坐标

    private Object lock = new Object();
    private Bitmap mIconBitmap = null;

    /**
     * Current view size, compared with each incoming size so the layout params are only reassigned
     * when the size changes.
     */
    private int mouseIconWidth = 32;//icon默认宽
    private int mouseIconHeight = 32;//icon默认高
    /**
     * Displayed-video to sender-video ratio, stored by setMouseViewPosition and applied to icon
     * sizes, e.g. a 1920-wide sender shown 960 wide gives 0.5, so a 32-pixel icon is drawn 16
     * wide.
     */
    private float mouseRatioWidth = 1;//鼠标位置转换比率
    private float mouseRatioHeight = 1;//鼠标位置转换比率

    /**
     * Bound to the main looper because the ImageView may only be changed on the UI thread.
     */
    private Handler handlerMouse = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any image or position message makes the cursor visible again after setMouseHide.
            if(!isMouseVisibility && mMouseFrame != null){
                mMouseFrame.setVisibility(View.VISIBLE);
                isMouseVisibility = true;
            }
            switch (msg.what) {
                case WHAT_MESSAGE_PNG:
                    if (mMouseFrame != null) {
                        // arg1 and arg2 carry the icon size already scaled by the ratio fields.
                        if (msg.arg1 != mouseIconWidth || msg.arg2 != mouseIconHeight) {
                            mouseIconWidth = msg.arg1;
                            mouseIconHeight = msg.arg2;
                            mouseParams.width = mouseIconWidth;
                            mouseParams.height = mouseIconHeight;
                            mMouseFrame.setLayoutParams(mouseParams);
                        }
                    }
                    // Reads the bitmap under the same lock the setter threads write it under, and
                    // uses whichever bitmap is newest when the message is handled.
                    synchronized (lock) {
                        if (mIconBitmap != null && mMouseFrame != null) {
                            mMouseFrame.setImageBitmap(mIconBitmap);
                            bSetMouseImage = true;
                        }
                    }
                    break;
                case WHAT_MESSAGE_POSITION:
                    if (mMouseFrame != null) {
                        mMouseFrame.setX(msg.arg1);
                        mMouseFrame.setY(msg.arg2);
                    }
                    break;
            }
        }
    };

    /**
     * Builds a fresh cursor view at the current icon size and clears bSetMouseImage, so positions
     * are ignored until an image for this view arrives.
     */
    public void addMouseView(Context context, FrameLayout frameLayout) {
        if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
            mIconBitmap = null;
        }
        if (mMouseFrame != null) {
            mMouseFrame = null;
        }
        mMouseFrame = new ImageView(context);
        mMouseFrame.setClickable(false);
        mMouseFrame.setFocusable(false);
        mouseParams = new FrameLayout.LayoutParams(mouseIconWidth, mouseIconHeight);
        frameLayout.addView(mMouseFrame, mouseParams);
        isMouseVisibility = true;
        bSetMouseImage = false;
    }

    /**
     * With the handler nulled, later image and position calls fall through their null checks and
     * do nothing.
     */
    public void release() {
        if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
            mIconBitmap = null;
        }
        if (mMouseFrame != null) {
            mMouseFrame = null;
        }
        if (handlerMouse != null) {
            handlerMouse = null;
        }
        if (mouseParams != null) {
            mouseParams = null;
        }
    }

    /**
     * 设置鼠标显示的位置
     *
     * @param maxwidth  服务端输出视频宽
     * @param maxheight 服务端输出视频高
     * @param x         鼠标坐标x
     * @param y         鼠标坐标y
     */
    public void setMouseViewPosition(int maxwidth, int maxheight, int x, int y) {
        if (bSetMouseImage) {
            int screenWidth = Utils.SCREEN_WIDTH;
            int screenHeight = Utils.SCREEN_HEIGHT;
            int videoWidth = REALVIDEOWIDTH;
            int videoHeight = READLVIDEOHEIGTH;
            int xpos = XPOS;
            int ypos = YPOS;
            //No scaling
            if (xpos == 0 && ypos == 0 && screenWidth == videoWidth && screenHeight == videoHeight && maxwidth == videoWidth && maxheight == videoHeight) {
                if (handlerMouse != null) {
                    Message msg = new Message();
                    msg.what = WHAT_MESSAGE_POSITION;
                    msg.arg1 = x;
                    msg.arg2 = y;
                    handlerMouse.sendMessage(msg);
                }

                if (mouseRatioWidth != 1) {
                    mouseRatioWidth = 1;
                }
                if (mouseRatioHeight != 1) {
                    mouseRatioHeight = 1;
                }
            } else {
                // No offset given but the video does not fill the screen: centre it. Example:
                // screen 1920x1080, video 1440x1080, sender 1280x720, point (640,360) gives xpos
                // 240, ypos 0, x = 240 + 640*1440/1280 = 960, y = 360*1080/720 = 540.
                if (xpos == 0 && ypos == 0 && (screenWidth != videoWidth || screenHeight != videoHeight)) {
                    xpos = (screenWidth - videoWidth) / 2;
                    ypos = (screenHeight - videoHeight) / 2;
                    // Multiplying before dividing keeps integer precision in the scaling.
                    x = xpos + x * videoWidth / maxwidth;
                    y = ypos + y * videoHeight / maxheight;

                    if (mouseRatioWidth != (float) videoWidth / maxwidth) {
                        mouseRatioWidth = (float) videoWidth / maxwidth;
                    }
                    if (mouseRatioHeight != (float) videoHeight / maxheight) {
                        mouseRatioHeight = (float) videoHeight / maxheight;
                    }
                    if (handlerMouse != null) {
                        Message msg = new Message();
                        msg.what = WHAT_MESSAGE_POSITION;
                        msg.arg1 = x;
                        msg.arg2 = y;
                        handlerMouse.sendMessage(msg);
                    }
                } else {
                    // Covers an offset set through setXpos/setYpos, or no offset with a
                    // full-screen video but a sender size that differs; the point is scaled to the
                    // video and shifted by the offset.
                    int posx = xpos + videoWidth * x / maxwidth;
                    int posy = ypos + videoHeight * y / maxheight;
                    if (mouseRatioWidth != (float) videoWidth / maxwidth) {
                        mouseRatioWidth = (float) videoWidth / maxwidth;
                    }
                    if (mouseRatioHeight != (float) videoHeight / maxheight) {
                        mouseRatioHeight = (float) videoHeight / maxheight;
                    }
                    if (handlerMouse != null) {
                        Message msg = new Message();
                        msg.what = WHAT_MESSAGE_POSITION;
                        msg.arg1 = posx;
                        msg.arg2 = posy;
                        handlerMouse.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * 设置鼠标图标
     *
     * @param pngWidth  png数据中鼠标宽
     * @param pngHeight png数据中鼠标高
     * @param pngData   png照片的byte数据
     */
    public void setMouseImage(int pngWidth, int pngHeight, byte[] pngData, int pngLen) {
        // After release the handler is null and the call does nothing.
        if (handlerMouse != null) {
            synchronized (lock) {
                if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
                    mIconBitmap = null;
                }
                mIconBitmap = BitmapFactory.decodeByteArray(pngData, 0, pngData.length);
            }
            // Drops a pending icon message so a burst of icons causes one redraw, which shows the
            // newest bitmap.
            handlerMouse.removeMessages(WHAT_MESSAGE_PNG);
            Message msg = new Message();
            msg.what = WHAT_MESSAGE_PNG;
            // The icon is scaled by the ratio from the latest position update, or 1 before any
            // update.
            msg.arg1 = (int) (mouseRatioWidth * pngWidth);
            msg.arg2 = (int) (mouseRatioHeight * pngHeight);
            handlerMouse.sendMessage(msg);
        }
    }

    /**
     * 设置鼠标图标
     *
     * @param pngWidth  鼠标图标宽
     * @param pngHeight 鼠标图标高
     * @param rgbDatas  RGBA像素数据
     */
    public void setMouseImageRGBA(int pngWidth, int pngHeight, byte[] rgbDatas, int len) {
        if (handlerMouse != null) {
            // rgbDatas must hold at least pngWidth*pngHeight*4 bytes, or copyPixelsFromBuffer
            // throws.
            Bitmap mouseBitmap = Bitmap.createBitmap(pngWidth, pngHeight, Bitmap.Config.ARGB_8888);
            mouseBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgbDatas));
            synchronized (lock) {
                mIconBitmap = mouseBitmap;
            }
            Message msg = new Message();
            msg.what = WHAT_MESSAGE_PNG;
            msg.arg1 = (int) (mouseRatioWidth * pngWidth);
            msg.arg2 = (int) (mouseRatioHeight * pngHeight);
            handlerMouse.sendMessage(msg);
        }
    }

    /**
     * 设置鼠标隐藏
     */
    public void setMouseHide() {
        // Touches the view directly rather than through the handler, so the caller must be on the
        // main thread.
        if (mMouseFrame != null && isMouseVisibility) {
            mMouseFrame.setVisibility(View.GONE);
            isMouseVisibility = false;
        }
    }

    /**
     * The static setters below change values read on the next setMouseViewPosition call, for all
     * instances.
     */
    public static void setXpos(int x) {
        XPOS = x;
    }

    public static void setYpos(int y) {
        YPOS = y;
    }

    public static void setRealVideoWidth(int w) {
        REALVIDEOWIDTH = w;
    }

    public static void setRealVideoHeight(int h) {
        READLVIDEOHEIGTH = h;
    }

}
