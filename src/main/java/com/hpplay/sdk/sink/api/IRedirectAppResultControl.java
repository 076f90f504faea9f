package com.hpplay.sdk.sink.api;

/**
 * Lets the host report the outcome of a redirect; result 1 means success.
 */
public interface IRedirectAppResultControl {

    void setAppDownloadResult(RedirectBean redirectBean, int result);

    void setAppOpenResult(RedirectBean redirectBean, int result);
}
