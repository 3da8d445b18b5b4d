/*
 * Launches BigActivity with sound switched off and checks the ads path from end to end: a consent
 * form is requested, the ads SDK is set up once and muted, and an adaptive banner is loading in
 * the adView frame. The consent and ads SDK classes are wrapped in static mocks that still run
 * their real code, so the calls can be verified without changing how they behave. It also checks
 * that launch stores the free-version flag.
 */
package com.calrolia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Consent, the ads SDK and the banner. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void launchGathersConsentThenLoadsAnAdaptiveBanner() {
        Host.device(true, true, false, true);
        // Sound is stored as off before launch so that the muting call checked below is expected.
        Host.prefs().edit().putBoolean("prfIsSoundOn", false).apply();
        // The mocks are closed at the end of the try block, so they do not reach into other tests.
        try (MockedStatic<UserMessagingPlatform> consent = mockStatic(UserMessagingPlatform.class, CALLS_REAL_METHODS);
             MockedStatic<MobileAds> ads = mockStatic(MobileAds.class, CALLS_REAL_METHODS)) {
            ActivityController<BigActivity> controller = Host.launch();
            BigActivity big = controller.get();

            consent.verify(() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(eq(big), any()));
            // times(1) requires the launch to start the SDK exactly once.
            ads.verify(() -> MobileAds.initialize(eq(big), any(OnInitializationCompleteListener.class)), times(1));
            ads.verify(() -> MobileAds.setAppMuted(true));

            // The banner is looked up as the first child of the adView frame, so the layout must
            // hold nothing before it.
            AdView banner = (AdView) ((FrameLayout) big.findViewById(R.id.adView)).getChildAt(0);
            DisplayMetrics metrics = big.getResources().getDisplayMetrics();
            assertEquals(big.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
            // The width in dp is pixels over density, cut to an int; for example 480 px at density
            // 1.5 gives 320.
            assertEquals(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(big, (int) (metrics.widthPixels / metrics.density)),
                    banner.getAdSize());
            assertTrue(banner.isLoading());
            assertTrue(Host.prefs().getBoolean("free version", false));
            // The activity is closed inside the try block, so teardown calls still go through the
            // mocks.
            Host.close(controller);
        }
    }
}
