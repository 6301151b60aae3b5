/*
 * Keeps every banner it creates in one static list and applies listener, refresh interval, reload,
 * pause, resume and removal to them. Every public call goes through runOnMainThread, which runs at
 * once on the main thread and posts otherwise, so the list is only touched on that thread and
 * calls from one other thread keep their order. The listener and interval are stored statically so
 * that banners added later get them too. Banners are matched to an activity by the context they
 * were created with.
 */
package com.galnelix.adtoappunitywrapper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnelix.adbanner.AdBannerView;
import com.galnelix.adbanner.BannerListener;
import com.galnelix.common.ProviderUpdateAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Places banners in an activity's content for {@link AdToAppUnity}. Positions are in pixels, sizes
 * in dp. Calls may come from any thread; the work runs on the main thread.
 */
public class AdToAppBannerProvider {

    // The usual banner, 320x50 dp.
    private static final int DEFAULT_WIDTH = 320;
    private static final int DEFAULT_HEIGHT = 50;

    /**
     * Holds the banners of every activity; a banner stays here until its activity's banners are
     * removed or destroyed.
     */
    private static final List<AdBannerView> sBanners = new ArrayList<>();
    private static BannerListener sListener;
    private static long sRefreshIntervalMillis;

    public static void showBanner(Activity activity, int x, int y) {
        showBanner(activity, x, y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    public static void showBanner(Activity activity, int x, int y, int width, int height) {
        // x and y become the left and top margins under top-left gravity, so they are pixel
        // offsets from the content's top-left corner.
        addBanner(activity, width, height, Gravity.TOP | Gravity.LEFT, x, y);
    }

    public static void showBannerAtPosition(Activity activity, String horizontal, String vertical) {
        showBannerAtPosition(activity, horizontal, vertical, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * Places a banner by gravity names; a null name adds no gravity on its axis, so (null, null)
     * puts the banner at the top left.
     */
    public static void showBannerAtPosition(Activity activity, String horizontal, String vertical, int width, int height) {
        // The margins are 0 here, and the gravity bits of both axes are ORed; for example, "RIGHT"
        // and "BOTTOM" give Gravity.RIGHT | Gravity.BOTTOM, the bottom-right corner.
        addBanner(activity, width, height, gravity(horizontal) | gravity(vertical), 0, 0);
    }

    public static void setBannerListeners(final BannerListener bannerListener) {
        runOnMainThread(new Runnable() {

            public void run() {
                // Stored so that banners added later get this listener as well.
                sListener = bannerListener;
                for (AdBannerView banner : sBanners) {
                    banner.setBannerListener(bannerListener);
                }
            }
        });
    }

    public static void removeAllBanners(final Activity activity) {
        runOnMainThread(new Runnable() {

            public void run() {
                removeBanners(activity);
            }
        });
    }

    public static void loadNextBanner() {
        runOnMainThread(new Runnable() {

            public void run() {
                for (AdBannerView banner : sBanners) {
                    banner.loadBanner();
                }
            }
        });
    }

    public static void setBannerRefreshInterval(final double refreshInterval) {
        runOnMainThread(new Runnable() {

            public void run() {
                // Seconds become milliseconds, rounded: 30.5 gives 30500, while 0.0004 rounds to
                // 0, which stops refreshing, as a negative value also does.
                sRefreshIntervalMillis = Math.round(refreshInterval * 1000);
                for (AdBannerView banner : sBanners) {
                    banner.setRefreshInterval(sRefreshIntervalMillis);
                }
            }
        });
    }

    /**
     * Pauses, resumes or (DESTROY) removes the banners placed in the activity; other actions do nothing.
     */
    public static void actionAllBanners(final Activity activity, final ProviderUpdateAction action) {
        runOnMainThread(new Runnable() {

            public void run() {
                // DESTROY returns right after removing, since the removed banners need no pause or
                // resume.
                if (action == ProviderUpdateAction.DESTROY) {
                    removeBanners(activity);
                    return;
                }
                for (AdBannerView banner : sBanners) {
                    // An identity check: only banners built with this very activity as their
                    // context are touched.
                    if (banner.getContext() != activity) {
                        continue;
                    }
                    if (action == ProviderUpdateAction.PAUSE) {
                        banner.pause();
                    } else if (action == ProviderUpdateAction.RESUME) {
                        banner.resume();
                    }
                }
            }
        });
    }

    private static void addBanner(final Activity activity, final int width, final int height, final int gravity,
                                  final int leftMargin, final int topMargin) {
        runOnMainThread(new Runnable() {

            public void run() {
                // Width and height are in dp and are turned into pixels: at density 2.0, 320 dp is
                // 640 px and 50 dp is 100 px.
                float density = activity.getResources().getDisplayMetrics().density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        Math.round(width * density), Math.round(height * density), gravity);
                params.leftMargin = leftMargin;
                params.topMargin = topMargin;

                AdBannerView banner = new AdBannerView(activity);
                // The listener and interval are set before the banner is attached and loaded, so
                // the first load's callbacks and refresh use the current values.
                banner.setBannerListener(sListener);
                banner.setRefreshInterval(sRefreshIntervalMillis);
                // addContentView puts the banner in the activity's content FrameLayout, which is
                // why FrameLayout params with gravity and margins apply.
                activity.addContentView(banner, params);
                sBanners.add(banner);
                banner.loadBanner();
            }
        });
    }

    private static void removeBanners(Activity activity) {
        // Removing through the iterator lets the list shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<AdBannerView> it = sBanners.iterator();
        while (it.hasNext()) {
            AdBannerView banner = it.next();
            if (banner.getContext() == activity) {
                it.remove();
                ((ViewGroup) banner.getParent()).removeView(banner);
                // destroy also cancels the banner's pending refresh.
                banner.destroy();
            }
        }
    }

    /**
     * Names are matched case-sensitively; an unknown name adds nothing on its axis, just as null
     * does.
     */
    private static int gravity(String name) {
        if (name == null) {
            return 0;
        }
        switch (name) {
        case "LEFT":
            return Gravity.LEFT;
        case "CENTER_HORIZONTAL":
            return Gravity.CENTER_HORIZONTAL;
        case "RIGHT":
            return Gravity.RIGHT;
        case "TOP":
            return Gravity.TOP;
        case "CENTER_VERTICAL":
            return Gravity.CENTER_VERTICAL;
        case "BOTTOM":
            return Gravity.BOTTOM;
        default:
            return 0;
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread; from any other thread,
        // a new main-looper Handler posts the work for later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
