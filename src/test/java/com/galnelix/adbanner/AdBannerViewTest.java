/*
 * Checks that an AdBannerView reports failure rather than load when its page errors or when the
 * settings give no banner URL. The test drives the banner's WebViewClient callbacks directly.
 */
package com.galnelix.adbanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.galnelix.init.AdToApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdBannerViewTest {

    private final List<String> events = new ArrayList<>();

    @Test
    @SuppressWarnings("deprecation")
    public void pageErrorOrMissingUrlReportsFailureNotLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdToApp.initializeSDK(activity, "demo-sdk-key", AdToApp.BANNER);
        AdBannerView banner = new AdBannerView(activity);
        banner.setBannerListener(new BannerListener() {
            public void onBannerLoad() { events.add("load"); }
            public void onBannerFailedToLoad() { events.add("failed"); }
            public void onBannerClicked() { events.add("clicked"); }
        });
        WebViewClient client = shadowOf(banner).getWebViewClient();
        // Read after initializing with the demo key.
        String url = AdToApp.getBannerUrl();

        banner.loadBanner();
        // An error before onPageFinished makes that finish count as a failure, not a load.
        client.onReceivedError(banner, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(banner, url);
        // A second load with no error reports load, so the earlier error does not carry over.
        banner.loadBanner();
        client.onPageFinished(banner, url);
        // Settings without a banner page: nothing to load.
        AdToApp.initializeSDK(activity, "no-such-key", AdToApp.BANNER);
        banner.loadBanner();

        // Exactly one event per loadBanner call: failed, load, failed.
        assertEquals(List.of("failed", "load", "failed"), events);
    }
}
