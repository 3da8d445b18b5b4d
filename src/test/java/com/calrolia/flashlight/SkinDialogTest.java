/*
 * Opens the skin dialog from the main screen and checks each of its rows: picking a skin, closing,
 * the store page, sharing an invite and the privacy form. The analytics SDK is mocked statically,
 * so the select_content events each row logs can be verified. Each test launches on a device
 * without a magnetometer, so the calibrate dialog never takes the "dialog" tag, and starts with
 * skin 1 stored. After each test the activity is closed before the static mock is released.
 */
package com.calrolia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The skin dialog, its action rows and the main screen's invite view. */
@RunWith(RobolectricTestRunner.class)
public class SkinDialogTest {

    private final FirebaseAnalytics analytics = mock(FirebaseAnalytics.class);
    private MockedStatic<FirebaseAnalytics> analyticsSdk;
    private ActivityController<BigActivity> controller;
    private BigActivity big;

    @Before
    public void launch() {
        analyticsSdk = mockStatic(FirebaseAnalytics.class);
        // getInstance returns the mock for any context, so every logEvent call can be verified.
        analyticsSdk.when(() -> FirebaseAnalytics.getInstance(any())).thenReturn(analytics);
        Host.device(true, true, false, true);
        // With skin 1 stored, the second row is the one marked as current.
        Host.prefs().edit().putInt("skin", 1).apply();
        controller = Host.launch();
        big = controller.get();
    }

    @After
    public void close() {
        Host.close(controller);
        // The mock is closed only after the activity, so teardown calls still hit it.
        analyticsSdk.close();
    }

    private MyDialogFragment dialog() {
        return (MyDialogFragment) big.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private View openRow(int id) {
        big.findViewById(R.id.btn_skins).performClick();
        // The dialog is added by a fragment transaction, so its view exists only after the looper
        // has run.
        Host.await("skin dialog", () -> dialog() != null && dialog().getView() != null);
        return dialog().getView().findViewById(id);
    }

    private void loggedItem(String id) {
        // Matches the select_content event by the ITEM_ID inside its Bundle.
        verify(analytics).logEvent(eq("select_content"),
                argThat(params -> id.equals(params.getString(FirebaseAnalytics.Param.ITEM_ID))));
    }

    private static void sharedInvite(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the invite message, a newline, then the deep link.
        assertEquals(Host.app().getString(R.string.invite_message) + "\n" + Host.app().getString(R.string.invite_deep_link),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickingARowChangesTheSkin() {
        // All the rows share the first row's parent, and their order gives the skin index.
        ViewGroup rows = (ViewGroup) openRow(R.id.first).getParent();
        for (int row = 0; row < 6; row++) {
            // The second child of each row is its marker; only the current skin's marker is
            // visible.
            int marker = ((ViewGroup) rows.getChildAt(row)).getChildAt(1).getVisibility();
            assertEquals(row == 1 ? View.VISIBLE : View.INVISIBLE, marker);
        }

        // Clicking row 4 stores skin 4, which shows bg_05 and bar_05 and logs item "4".
        rows.getChildAt(4).performClick();
        assertEquals(4, Host.prefs().getInt("skin", 0));
        assertEquals(R.drawable.bg_05, LaunchTest.resId(big.findViewById(R.id.big_background).getBackground()));
        assertEquals(R.drawable.bar_05, LaunchTest.resId(big.findViewById(R.id.bar_image).getBackground()));
        loggedItem("4");
        // The dialog closes after the pick, so the test waits for it rather than checking at once.
        Host.await("dialog gone", () -> dialog() == null);
    }

    @Test
    public void aPickedRowClosesTheDialogAlsoWhenTheScreenIsLeftAtOnce() throws InterruptedException {
        // The third row is picked and then the activity is stopped at once; the sleep and idle let
        // pending work run while it is stopped.
        openRow(R.id.third).performClick();
        controller.pause().stop();
        Thread.sleep(500);
        Host.idle();
        // After coming back the dialog must be gone.
        controller.restart().resume();
        Host.await("dialog gone", () -> dialog() == null);

        // The fourth row is picked and the activity is destroyed straight after, yet skin 3 must
        // still be stored.
        openRow(R.id.fourth).performClick();
        controller.pause().stop().destroy();
        Thread.sleep(500);
        Host.idle();
        assertEquals(3, Host.prefs().getInt("skin", 0));
        // A fresh launch gives the @After step a live activity to close.
        controller = Host.launch();
    }

    @Test
    public void allNineRowsFitInTheDialog() {
        View ninth = openRow(R.id.ninth);
        View window = dialog().getDialog().getWindow().getDecorView();
        // Waits for layout so the heights below are real.
        Host.await("dialog laid out", () -> window.getHeight() > 0);
        int[] at = new int[2];
        ninth.getLocationInWindow(at);
        assertTrue(ninth.getHeight() > 0);
        // The ninth row's bottom edge must not go past the dialog window's height.
        assertTrue(at[1] + ninth.getHeight() <= window.getHeight());
    }

    @Test
    public void crossClosesWithNothingSaved() {
        openRow(R.id.cross).performClick();
        Host.idle();
        assertNull(dialog());
        assertEquals(1, Host.prefs().getInt("skin", 0));
        // The cross logs no analytics event at all.
        verify(analytics, never()).logEvent(any(), any());
    }

    @Test
    public void removeAdsRowOpensTheStorePage() {
        openRow(R.id.eight).performClick();
        assertEquals(Uri.parse("market://details?id=military.flashlight.app"), shadowOf(big).getNextStartedActivity().getData());
        loggedItem("8");
    }

    @Test
    public void removeAdsRowWithoutAStoreAppOpensTheWebPage() {
        String page = "https://play.google.com/store/apps/details?id=military.flashlight.app";
        // Only the web address resolves, so the store URI has no handler and the row falls back to
        // the browser page.
        Host.onlyBrowser(page);
        openRow(R.id.eight).performClick();
        assertEquals(Uri.parse(page), shadowOf(big).getNextStartedActivity().getData());
    }

    @Test
    public void inviteRowAndInviteViewShareTheInvitation() {
        openRow(R.id.seventh).performClick();
        sharedInvite(shadowOf(big).getNextStartedActivity());
        // The seventh row logs item "6".
        loggedItem("6");

        ArrayList<View> invite = new ArrayList<>();
        // The main screen's invite view is found by its visible text.
        big.getWindow().getDecorView().findViewsWithText(invite, "Invite", View.FIND_VIEWS_WITH_TEXT);
        invite.get(0).performClick();
        sharedInvite(shadowOf(big).getNextStartedActivity());
    }

    @Test
    public void privacyRowOpensThePrivacyOptionsForm() {
        try (MockedStatic<UserMessagingPlatform> consent = mockStatic(UserMessagingPlatform.class, CALLS_REAL_METHODS)) {
            openRow(R.id.ninth).performClick();
            // The privacy row must ask the consent SDK for its privacy options form.
            consent.verify(() -> UserMessagingPlatform.showPrivacyOptionsForm(eq(big), any()));
        }
        loggedItem("9");
    }
}
