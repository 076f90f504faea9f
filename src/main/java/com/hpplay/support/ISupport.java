package com.hpplay.support;

import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

/**
 * Entry point a plugin implements. The host sets options, reads options and triggers actions by
 * code; the plugin answers through the callback it is given.
 */
public interface ISupport {

    void setCallback(ICallback callback);

    Object setOption(OptionParameter optionParameter);

    Object getOption(OptionParameter optionParameter);

    Object performAction(ActionParameter actionParameter);
}
