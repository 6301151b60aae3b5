// Stand-in for the Appnext SDK: a plain replacement so the project's code runs; not the real SDK.
package com.appnext.core;

public enum AppnextAdCreativeType {
    STATIC,
    VIDEO
}
