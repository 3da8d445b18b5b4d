/*
 * Drives BigActivity's start-up checks under Robolectric: each test sets up a device through Host,
 * launches the activity, and then reads the dialog it shows or the permission request it makes.
 * When the camera or the flash is missing, the activity must show its dialog without asking for
 * CAMERA. The request tests feed an answer straight into onRequestPermissionsResult, click a
 * dialog button, and check the started intent or whether the activity is finishing.
 */
package com.calrolia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** No camera or flash, and the answers to the CAMERA request. */
@RunWith(RobolectricTestRunner.class)
public class StartChecksTest {

    private static final String WEB_SEARCH = "https://play.google.com/store/search?q=pub:Example Apps";

    /**
     * Returns the dialog Robolectric saw shown last, or null when none was shown, which the
     * granted test relies on.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Follows the click with Host.idle() because each caller checks the click's effects straight
     * after.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        Host.idle();
    }

    /**
     * Plays the system's reply to the CAMERA request: one permission, one result, under the
     * activity's own request code.
     */
    private static void answer(BigActivity big, int result) {
        big.onRequestPermissionsResult(BigActivity.MY_PERMISSIONS_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{result});
    }

    @Test
    public void noCameraOffersToCloseOrTryOtherApps() {
        Host.device(false, false, true, false);
        ActivityController<BigActivity> controller = Host.launch();
        BigActivity big = controller.get();
        String message = shadowOf(dialog()).getMessage().toString();
        assertTrue(message.startsWith("Flashlight is not supported"));
        assertTrue(message.contains("camera functionality"));
        // The camera check fails before any request is made, so no permission was asked for.
        assertNull(shadowOf(big).getLastRequestedPermission());

        click(AlertDialog.BUTTON_NEGATIVE);
        // The negative button searches the store app by publisher and also finishes the activity.
        assertEquals(Uri.parse("market://search?q=pub:Example Apps"), shadowOf(big).getNextStartedActivity().getData());
        assertTrue(big.isFinishing());
        Host.close(controller);
    }

    @Test
    public void noStoreAppFallsBackToTheWebSearch() {
        Host.device(false, false, true, false);
        // With only a browser able to handle the search, the same button falls back to the https
        // store page.
        Host.onlyBrowser(WEB_SEARCH);
        ActivityController<BigActivity> controller = Host.launch();

        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Uri.parse(WEB_SEARCH), shadowOf(controller.get()).getNextStartedActivity().getData());
        Host.close(controller);
    }

    @Test
    public void noFlashHasItsOwnDialogAndCloseFinishes() {
        Host.device(true, false, true, false);
        ActivityController<BigActivity> controller = Host.launch();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("flash LED light functionality"));
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());

        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(controller.get().isFinishing());
        Host.close(controller);
    }

    @Test
    public void grantedAnswerShowsNoDialog() {
        Host.device(true, true, true, false);
        ActivityController<BigActivity> controller = Host.launch();
        // With camera and flash present, launching alone asks for CAMERA.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(BigActivity.MY_PERMISSIONS_CAMERA, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        answer(controller.get(), PackageManager.PERMISSION_GRANTED);
        assertNull(dialog());
        Host.close(controller);
    }

    @Test
    public void deniedAnswerTriesAgainOrCloses() {
        Host.device(true, true, true, false);
        ActivityController<BigActivity> controller = Host.launch();
        BigActivity big = controller.get();
        ShadowActivity.PermissionsRequest first = shadowOf(big).getLastRequestedPermission();
        // This is set after launch but before the denial, so the denial is answered with an offer
        // to try again.
        shadowOf(Host.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        answer(big, PackageManager.PERMISSION_DENIED);
        click(AlertDialog.BUTTON_POSITIVE);
        // Trying again makes a fresh request, so the last request is a different object.
        assertNotSame(first, shadowOf(big).getLastRequestedPermission());

        answer(big, PackageManager.PERMISSION_DENIED);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(big.isFinishing());
        Host.close(controller);
    }

    @Test
    public void neverAskAgainLeadsToTheAppsSettings() {
        Host.device(true, true, true, false);
        ActivityController<BigActivity> controller = Host.launch();
        BigActivity big = controller.get();

        // No rationale flag is set here, so the denial counts as never-ask-again, and the positive
        // button opens this package's details settings.
        answer(big, PackageManager.PERMISSION_DENIED);
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(big).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.calrolia.flashlight"), settings.getData());
        Host.close(controller);
    }
}
