package com.galnelix.adbanner;

/**
 * The app's banner callbacks, called on the main thread.
 */
public interface BannerListener {

    /**
     * A banner finished loading its ad page.
     */
    void onBannerLoad();

    /**
     * A banner could not load: the page failed, or the SDK has no banner page (not started with
     * the banner type, or its settings have none).
     */
    void onBannerFailedToLoad();

    /**
     * The user followed a link in a banner; the link was opened outside the app.
     */
    void onBannerClicked();
}
