/*
 * Starts the Foreground and Insider libraries when the process starts. It then keeps two values in
 * static fields for the rest of the app: a fresh InsiderIdentifiers and the deep link last passed
 * to the notification callback. Any class can read them through the static getters once onCreate
 * has run; before that both return null.
 */
package net.renvivex.android.bo.activity;

import android.app.Application;

import com.sjl.foreground.Foreground;
import com.useinsider.insider.Insider;
import com.useinsider.insider.InsiderCallback;
import com.useinsider.insider.InsiderIdentifiers;

/**
 * Starts Foreground and Insider, holds the Insider identifiers and the deep link of an opened notification.
 */
public class AaApplication extends Application {

    private static InsiderIdentifiers sInsiderIdentifiers;
    private static String sInsiderDeepLink;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before Insider starts, so getInsiderIdentifiers returns this instance from then
        // on; it is assigned nowhere else.
        sInsiderIdentifiers = new InsiderIdentifiers();
        Foreground.init(this);
        Insider.Instance.init(this, getString(R.string.insider_partner_name));
        // MainActivity.onResume opens the link of an opened notification.
        Insider.Instance.registerInsiderCallback(new InsiderCallback() {
            @Override
            public void onNotificationOpened(String deepLink) {
                setInsiderDeepLink(deepLink);
            }
        });
    }

    public static InsiderIdentifiers getInsiderIdentifiers() {
        return sInsiderIdentifiers;
    }

    public static String getInsiderDeepLink() {
        return sInsiderDeepLink;
    }

    /**
     * Each call overwrites the stored link, and passing null clears it.
     */
    public static void setInsiderDeepLink(String insiderDeepLink) {
        sInsiderDeepLink = insiderDeepLink;
    }
}
