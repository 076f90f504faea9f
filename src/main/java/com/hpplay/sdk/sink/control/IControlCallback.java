/*
 * Carries the three results ControlManager reacts to: the app-level server authorization and the
 * two per-request cast checks.
 */
package com.hpplay.sdk.sink.control;

import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.HpplayCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;

public interface IControlCallback {
    void onAppAuthCallback(ServerAuthResultBean resultBean);

    void onHpplayCastAuthCallback(HpplayCastAuthResultBean resultBean);

    void onCIBNCastAuthCallback(CIBNCastAuthResultBean resultBean);
}
