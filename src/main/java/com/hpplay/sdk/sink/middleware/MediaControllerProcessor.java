/*
 * Chooses the playback controller view, the loading dialog and key handling for a cast. It prefers
 * the controller the app registered in the session and otherwise falls back to built-in views.
 */
package com.hpplay.sdk.sink.middleware;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AudioControllerView;
import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.CreateUtils;

public class MediaControllerProcessor {

    public static AbsControllerView getMediaController(Context context, OutParameters info) {
        boolean match;
        if (Session.getInstance().mAppMediaController != null) {
            MediaControllerWrapper wrapper = new MediaControllerWrapper(context, info);
            // False when the app's controller gives no view, in which case the built-in choice
            // below is used.
            match = wrapper.convertMediaController();
            if (match) {
                return wrapper;
            }
        }
        // 101: audio
        if (info.mimeType == OutParameters.MIMETYPE_AUDIO) {
            return new AudioControllerView(context, info);
        }
        // castType 2 with mimeType 102: mirroring
        if (info.castType == OutParameters.CAST_TYPE_MIRROR && info.mimeType == OutParameters.MIMETYPE_VIDEO) {
            return new MirrorControllerView(context, info);
        }

        // Any other mix, such as a URL video cast, gets the customisable default view.
        return Custom.getMediaControllerView(context, info);
    }

    public static Dialog getLoadingDialog(Context context, OutParameters info) {
        if (Session.getInstance().mAppMediaController != null) {
            return Session.getInstance().mAppMediaController.onCreateLoading(context, CreateUtils.createPlayInfo(info));
        }
        // Without an app controller no loading dialog is made, and callers receive null.
        return null;
    }

    public static boolean handleKeyEvent(KeyEvent event) {
        if (Session.getInstance().mAppMediaController != null) {
            return Session.getInstance().mAppMediaController.handleKeyEvent(event);
        }
        // False tells the caller the event was not handled here.
        return false;
    }
}
