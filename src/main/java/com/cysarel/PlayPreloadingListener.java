/*
 * CysaRel.load calls exactly one of these per request, always posted to the main thread.
 */
package com.cysarel;

/**
 * Hears how an ad request of {@link CysaRel#requestCysaRel(String, PlayPreloadingListener)} ended
 * (on the main thread).
 */
public interface PlayPreloadingListener {
    void onLoadFinished();

    void onLoadFailed(int errorCode, String msg);
}
