/*
 * Integer status codes with no instances: the private constructor keeps the class from being
 * created, so callers only read these codes by name.
 */
package com.cysarel.constants;

/**
 * The states a presented ad reports through {@link com.cysarel.StatusNotifier}; UNKNOWN is also the
 * error code of failures that have no code of their own.
 */
public final class StatusCode {
    public static final int UNKNOWN = -1;
    public static final int PRESENT_VIDEO_START = 1;
    public static final int PRESENT_SUCCESSFUL = 2;
    public static final int PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED = 3;
    public static final int PRESENT_AD_CLOSED = 4;

    private StatusCode() {
    }
}
