/*
 * Changes a MediaPlayer's playback speed through reflection, but first asks the player for its
 * media type and skips live streams. It gets the type by sending a Parcel request to the player's
 * invoke method and reading a field from the reply. setSpeed returns true only when the reflective
 * setSpeed call completes without throwing.
 */
package com.hpplay.sdk.sink.custom.hisi;

import android.media.MediaPlayer;
import android.os.Parcel;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Method;

public class HisiPlayerRate {
    private static final String TAG = "HisiPlayerRate";
    private static final int MEDIA_LOCAL = 0;
    private static final int MEDIA_VOD = 1;
    private static final int MEDIA_LIVE = 2;
    private static final String IMEDIA_PLAYER = "android.media.IMediaPlayer";

    public static boolean setSpeed(MediaPlayer mediaPlayer, float rate) {
        // Queries the media type before any speed change; a live type makes the method return
        // false without calling setSpeed.
        int type = getMediaType(mediaPlayer, 5028);
        SinkLog.i(TAG, "setSpeed type:" + type);
        if (type != MEDIA_LIVE && mediaPlayer != null) {
            try {
                Class clz = mediaPlayer.getClass();
                // getDeclaredMethod searches only the runtime class's own methods, so a setSpeed
                // that is inherited and not declared there throws here, and the method returns
                // false.
                Method method = clz.getDeclaredMethod("setSpeed", float.class);
                method.setAccessible(true);
                method.invoke(mediaPlayer, rate);
                return true;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return false;
    }

    private static int getMediaType(MediaPlayer mediaPlayer, int pCmdId) {
        // The request holds the interface token followed by the command id passed in.
        Parcel Request = Parcel.obtain();
        Parcel Reply = Parcel.obtain();
        Request.writeInterfaceToken(IMEDIA_PLAYER);
        Request.writeInt(pCmdId);
        invoke(mediaPlayer, Request, Reply);
        // invoke has already read the first reply int, and these five reads skip further fields,
        // so the media type is the seventh int in the reply.
        Reply.readInt();
        Reply.readInt();
        Reply.readInt();
        Reply.readInt();
        Reply.readInt();
        int mediaType = Reply.readInt();
        Request.recycle();
        Reply.recycle();
        return mediaType;
    }

    private static void invoke(MediaPlayer mediaPlayer, Parcel pRequest, Parcel pReply) {
        if (mediaPlayer != null) {
            try {
                Class clz = mediaPlayer.getClass();
                Method method = clz.getDeclaredMethod("invoke", Parcel.class, Parcel.class);
                method.setAccessible(true);
                method.invoke(mediaPlayer, pRequest, pReply);
                // Reads the first int of the reply, so callers start reading after it.
                pReply.readInt();
            } catch (Exception e) {
                SinkLog.w(TAG, "MediaPlayer.invoke failed");
                SinkLog.w(TAG, e);
            }
        }
    }
}
