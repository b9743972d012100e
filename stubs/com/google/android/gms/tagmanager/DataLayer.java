package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Tag Manager's data layer (not served): it keeps what is pushed, in order.
 */
public class DataLayer {

    public final List<Map<String, Object>> pushed = new ArrayList<>();

    public synchronized void push(Map<String, Object> update) {
        pushed.add(update);
    }

    /**
     * A map of the given keys and values, taken in pairs.
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
