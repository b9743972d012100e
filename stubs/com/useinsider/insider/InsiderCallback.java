package com.useinsider.insider;

/**
 * Stand-in for the Insider engagement SDK (not served): told the deep link of an opened notification.
 */
public interface InsiderCallback {
    void onNotificationOpened(String deepLink);
}
