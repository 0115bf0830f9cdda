package com.obdator.secureweb.client;

/**
 * Stand-in for the web filter SDK's client callback (com.obdator, outside code): called when the
 * client may write the filter's lists.
 */
public interface CallbacksSecureWeb {

    void onRefresh();
}
