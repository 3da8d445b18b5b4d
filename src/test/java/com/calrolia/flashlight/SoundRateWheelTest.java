/*
 * Covers three parts of the main screen: the sound button, the rate prompt that comes on the third
 * launch, and the busy wheel. Media players are recorded as they are created, so click sounds can
 * be counted by resource id. The rate tests launch three times, answer the prompt, then launch
 * three more times to see whether the prompt comes back. The wheel test checks that the wheel
 * closes on its own after about two seconds, or at once when stopped.
 */
package com.calrolia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The sound toggle, the rate prompt and the busy wheel. */
@RunWith(RobolectricTestRunner.class)
public class SoundRateWheelTest {

    private static int soundImage(BigActivity big) {
        return LaunchTest.resId(((ImageView) big.findViewById(R.id.btn_sound)).getDrawable());
    }

    /**
     * Counts how many of the created players were loaded from the given sound resource.
     */
    private static long played(List<ShadowMediaPlayer> players, int sound) {
        return players.stream().filter(player -> player.getSourceResId() == sound).count();
    }

    @Test
    public void soundButtonTogglesMuteWhichSurvivesARelaunch() throws InterruptedException {
        // A copy-on-write list lets players be added while the test thread reads it.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every source reports a 50 ms length, so players can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Host.device(true, true, false, true);
        ActivityController<BigActivity> controller = Host.launch();
        BigActivity big = controller.get();
        assertEquals(R.drawable.btn_sound_on, soundImage(big));

        big.findViewById(R.id.btn_sound).performClick();
        assertEquals(R.drawable.btn_sound_off, soundImage(big));
        assertFalse(Host.prefs().getBoolean("prfIsSoundOn", true));
        // Turning sound off still plays one click, for the toggle itself.
        Host.await("toggle's click", () -> played(players, R.raw.click) == 1);
        big.findViewById(R.id.btn_skins).performClick();
        Thread.sleep(200);
        Host.idle();
        // With sound off the skins button adds no click, so the count stays at 1.
        assertEquals(1, played(players, R.raw.click));
        Host.close(controller);

        controller = Host.launch();
        big = controller.get();
        // The muted state is restored on the next launch from preferences.
        assertEquals(R.drawable.btn_sound_off, soundImage(big));
        big.findViewById(R.id.btn_sound).performClick();
        assertEquals(R.drawable.btn_sound_on, soundImage(big));
        assertTrue(Host.prefs().getBoolean("prfIsSoundOn", false));
        big.findViewById(R.id.btn_skins).performClick();
        // Turning sound on clicks once more and the skins button clicks again, giving 3.
        Host.await("click sounds", () -> played(players, R.raw.click) == 3);
        Host.close(controller);
    }

    private static boolean ratePrompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // True only for a showing alert whose title is the rate prompt's.
        return dialog != null && dialog.isShowing()
                && Host.app().getString(R.string.rate_title).equals(shadowOf(dialog).getTitle().toString());
    }

    /** Launches three times; says whether the prompt showed and leaves the third launch open. */
    private static ActivityController<BigActivity> launchThrice(boolean[] prompted) throws InterruptedException {
        Host.device(true, true, true, true);
        for (int launch = 1; launch <= 3; launch++) {
            Thread.sleep(5);
            ActivityController<BigActivity> controller = Host.launch();
            prompted[launch - 1] = ratePrompt();
            // The third controller is returned still open, so its prompt can be answered.
            if (launch == 3) {
                return controller;
            }
            Host.close(controller);
        }
        throw new AssertionError();
    }

    private static boolean promptAgain(int button) throws InterruptedException {
        boolean[] prompted = new boolean[3];
        ActivityController<BigActivity> third = launchThrice(prompted);
        // The prompt must appear on the third launch and not on the first two.
        assertTrue("third launch prompts, not the first two", !prompted[0] && !prompted[1] && prompted[2]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idle();
        // Any of the three buttons closes the prompt.
        assertFalse(ratePrompt());
        if (button == AlertDialog.BUTTON_POSITIVE) {
            assertEquals(Uri.parse("market://details?id=com.calrolia.flashlight"),
                    shadowOf(third.get()).getNextStartedActivity().getData());
        }
        Host.close(third);
        // Three more launches; the result says whether the third of them prompted again.
        ActivityController<BigActivity> later = launchThrice(prompted);
        Host.close(later);
        return prompted[2];
    }

    @Test
    public void rateOpensTheStoreAndStopsPrompts() throws InterruptedException {
        // Rating stops later prompts.
        assertFalse(promptAgain(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void rateWithoutAStoreAppOpensTheWebPageAndStopsPrompts() throws InterruptedException {
        String page = "https://play.google.com/store/apps/details?id=com.calrolia.flashlight";
        Host.onlyBrowser(page);
        boolean[] prompted = new boolean[3];
        ActivityController<BigActivity> third = launchThrice(prompted);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(Uri.parse(page), shadowOf(third.get()).getNextStartedActivity().getData());
        Host.close(third);
        Host.close(launchThrice(prompted));
        assertFalse(prompted[2]);
    }

    @Test
    public void laterOnlyCloses() throws InterruptedException {
        // Later only closes the prompt, so three more launches bring it back.
        assertTrue(promptAgain(AlertDialog.BUTTON_NEUTRAL));
    }

    @Test
    public void neverStopsPrompts() throws InterruptedException {
        // Never stops later prompts.
        assertFalse(promptAgain(AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void wheelClosesItselfAfterTwoSecondsOrWhenStopped() throws InterruptedException {
        Host.device(true, true, true, true);
        ActivityController<BigActivity> controller = Host.launch();
        BigActivity big = controller.get();

        big.showWheel();
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(wheel.isShowing());
        Thread.sleep(1500);
        Host.idle();
        // Still showing after 1.5 seconds; the await below must then see it close.
        assertTrue(wheel.isShowing());
        Host.await("wheel closed", () -> !wheel.isShowing());

        big.showWheel();
        Dialog second = ShadowDialog.getLatestDialog();
        // Stopping closes the wheel without waiting for its two seconds.
        big.stopWheel();
        Host.idle();
        assertFalse(second.isShowing());
        Host.close(controller);
    }
}
