package com.hpplay.sdk.sink.conference;

/**
 * Set by the app and handed, through IConferenceClient.Builder, to the loaded conference module,
 * which defines how it reports back. The SDK itself only stores and forwards it.
 */
public interface IConferenceCallback {
}
