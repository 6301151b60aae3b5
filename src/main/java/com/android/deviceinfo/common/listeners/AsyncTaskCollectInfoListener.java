/*
 * Base class for callbacks whose empty bodies let a subclass override only the finish event it
 * needs.
 */
package com.android.deviceinfo.common.listeners;

import java.util.HashMap;

public class AsyncTaskCollectInfoListener {

    public void onFinishedCommon(HashMap<String, HashMap<String, String>> commonInfoMap) {
    }

    public void onFinishedSensors(HashMap<String, HashMap<String, String>> sensorsInfoMap) {
    }
}
