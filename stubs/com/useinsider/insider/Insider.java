package com.useinsider.insider;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Insider engagement SDK (not served): it keeps what the app gives it. An opened notification
 * reaches the app through notificationOpened, which only a run or a test calls.
 */
public enum Insider {
    Instance;

    public final List<String> taggedEvents = new ArrayList<>();
    public final List<String> productIds = new ArrayList<>();
    public final List<InsiderIdentifiers> logins = new ArrayList<>();
    public boolean gdprConsent;
    private InsiderCallback callback;

    /**
     * Starts the SDK for the app: what was kept from an earlier start is dropped.
     */
    public void init(Application application, String partnerName) {
        taggedEvents.clear();
        productIds.clear();
        logins.clear();
        gdprConsent = false;
        callback = null;
    }

    public void registerInsiderCallback(InsiderCallback insiderCallback) {
        callback = insiderCallback;
    }

    public void notificationOpened(String deepLink) {
        if (callback != null) {
            callback.onNotificationOpened(deepLink);
        }
    }

    public void setGDPRConsent(boolean consent) {
        gdprConsent = consent;
    }

    public Event tagEvent(String name) {
        return new Event(name);
    }

    public void createNewProduct(String productId, String name, String[] taxonomy, String imageUrl,
                                 double price, String currency) {
        productIds.add(productId);
    }

    public User getCurrentUser() {
        return new User();
    }

    public class Event {
        private final String name;

        Event(String name) {
            this.name = name;
        }

        public void build() {
            taggedEvents.add(name);
        }
    }

    public class User {
        public void login(InsiderIdentifiers identifiers) {
            logins.add(identifiers);
        }
    }
}
