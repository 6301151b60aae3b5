/*
 * Callback contract reporting a named request's outcome: success with its data type, an exception,
 * or failure without one.
 */
package com.android.deviceinfo.common.listeners;

import com.android.deviceinfo.common.DeviceInfo;

public interface DeviceInfoListener {

    public void onSuccess(String requestName, DeviceInfo.INFO_ENUM dataType);

    public void onError(String requestName, Throwable e);

    public void onFailed(String requestName);
}
