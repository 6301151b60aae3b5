/*
 * A mutable holder shared across the SDK. Targeting params live in a HashMap, where setting a name
 * again replaces its earlier value, and the test mode flag is false until it is set.
 */
package com.galnelix.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's state that the providers read: the client's targeting params and the test mode flag.
 */
public class AdToAppContext {

    private final Map<String, String> mTargetingParams = new HashMap<>();
    private boolean mTestMode;

    public void setTargetingParam(String name, String value) {
        // HashMap accepts a null name or value, so a null value reads back the same as one never
        // set.
        mTargetingParams.put(name, value);
    }

    /**
     * @return the value set for the param, or null when the client never set it
     */
    public String getTargetingParam(String name) {
        return mTargetingParams.get(name);
    }

    public void setTestMode(boolean testMode) {
        mTestMode = testMode;
    }

    public boolean isTestMode() {
        return mTestMode;
    }
}
