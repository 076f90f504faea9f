package com.hpplay.sdk.sink.feature;

/**
 * App settings for the direction (broadcast) QR page served by the local HTTP server. A value
 * containing "http" is answered with a redirect, anything else is returned as the page body.
 */
public class CustomSetting {
    public String redirectUrl;
    public String errorUrl;
}
