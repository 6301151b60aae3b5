// Stand-in for the Appnext SDK: a plain replacement so the project's code runs; not the real SDK.
package com.appnext.base;

import java.util.HashMap;
import java.util.Map;

public class Appnext {
    private static final Map<String, String> sParams = new HashMap<>();

    public static void setParam(String key, String value) {
        sParams.put(key, value);
    }

    /** The value last set for the key, null when never set. */
    public static String getParam(String key) {
        return sParams.get(key);
    }
}
