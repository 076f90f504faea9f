package com.hpplay.sdk.sink.ad;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Lets a host that plays casts itself show the SDK's ads in its own container.
 */
public interface IADControl {

    /**
     * uuid is the key of the cast the ads belong to; the ads are drawn into container.
     */
    void config(String uuid, Context context, RelativeLayout container);

    void setADStatusCallback(IADStatusCallback callback);

    void loadAD();

    boolean handleKeyEvent(KeyEvent keyEvent);

    void release();
}
