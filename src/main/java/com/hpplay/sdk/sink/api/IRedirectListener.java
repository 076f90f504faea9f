package com.hpplay.sdk.sink.api;

/**
 * Asks the host to redirect a cast to another app.
 */
public interface IRedirectListener {

    /**
     * The target app is installed.
     *
     * @return true if the host plays the cast in that app
     */
    boolean onNotifyPlay(RedirectBean redirectBean);

    /**
     * The target app is not installed.
     *
     * @return true if the host installs the app by default
     */
    boolean onNotifyDownloadApp(RedirectBean redirectBean);
}
