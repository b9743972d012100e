package com.useinsider.insider;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Insider engagement SDK (not served): the user's identifiers.
 */
public class InsiderIdentifiers {

    public final Map<String, String> customIdentifiers = new HashMap<>();

    public InsiderIdentifiers addCustomIdentifier(String key, String value) {
        customIdentifiers.put(key, value);
        return this;
    }
}
