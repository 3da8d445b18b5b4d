/*
 * Checks the compass needle, which turns from magnetometer readings delivered through a bound
 * MagnetService, and the calibrate dialog that a device with a magnetometer shows. The needle is
 * read through reflection from the compass view's angle field. Each reading moves the needle 6
 * percent of the way from its current angle to the new heading, so the worked values below follow
 * from that factor. The last test shows that without a magnetometer an attention alert appears
 * instead, and the needle stays at rest.
 */
package com.calrolia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/** The compass through MagnetService, and the calibrate dialog. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private static double needle(BigActivity big) {
        // Reads the compass view's angle field by reflection, as a Double.
        return ReflectionHelpers.<Double>getField(big.findViewById(R.id.compass), "angle");
    }

    private static Fragment dialog(BigActivity big) {
        return big.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void magnetServiceTurnsTheNeedleUntilPause() {
        Host.device(true, true, true, true);
        ShadowSensorManager sensors = shadowOf((SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE));
        MagnetService service = Robolectric.setupService(MagnetService.class);
        // Makes the activity's bindService call return this service's binder, so the events sent
        // below reach the same instance.
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.app(), MagnetService.class), service.onBind(new Intent()));
        ActivityController<BigActivity> controller = Host.launch();
        BigActivity big = controller.get();

        // The listener is awaited only after the rotator's 300 by 80 surface exists.
        Host.surface(big.findViewById(R.id.magazin_rotator), 300, 80);
        Host.await("sensor listener", () -> sensors.hasListener(service));
        // The service is also started, not only bound.
        assertEquals(MagnetService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        Sensor magnet = sensors.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).get(0);
        // A field of (0, 1, 0) leaves the needle at -90, which is also its angle at rest.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[]{0, 1, 0}).build());
        assertEquals(-90, needle(big), 1e-9);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[]{1, 0, 0}).build());
        // A heading of 0 moves it 6 percent of the gap: -90 + 90 × 0.06 = -84.6.
        assertEquals(-84.6, needle(big), 1e-9);
        // A heading of +45 degrees: the needle turns the short way towards it and settles on it.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[]{1, -1, 0}).build());
        // -84.6 + 129.6 × 0.06 gives -76.824.
        assertEquals(-84.6 + (45 + 84.6) * 0.06, needle(big), 1e-9);
        // Each reading shrinks the gap by a factor of 0.94; after 300 readings about 122 ×
        // 0.94^300 is near 1e-6, inside the 1e-5 tolerance.
        for (int reading = 0; reading < 300; reading++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[]{1, -1, 0}).build());
        }
        assertEquals(45, needle(big), 1e-5);

        // Pausing must unregister the service's sensor listener.
        controller.pause();
        assertFalse(sensors.hasListener(service));
        Host.close(controller);
    }

    @Test
    public void calibrateDialogShowsOnceAndItsCrossClosesIt() {
        Host.device(true, true, true, true);
        ActivityController<BigActivity> first = Host.launch();
        // The calibrate dialog is found under the fragment tag "dialog".
        CalibrateDialogFragment calibrate = (CalibrateDialogFragment) dialog(first.get());
        assertTrue(calibrate.getDialog().isShowing());
        calibrate.getDialog().findViewById(R.id.cross).performClick();
        // Idling runs the fragment transaction that removes the dialog.
        Host.idle();
        assertNull(dialog(first.get()));
        Host.close(first);

        // The second launch in the same test shows no dialog, so its once-only record outlives the
        // first activity.
        ActivityController<BigActivity> second = Host.launch();
        assertNull(dialog(second.get()));
        Host.close(second);
    }

    @Test
    public void calibrateImageClosesTheDialog() {
        Host.device(true, true, true, true);
        ActivityController<BigActivity> controller = Host.launch();
        ((CalibrateDialogFragment) dialog(controller.get())).getDialog().findViewById(R.id.calibrate_view).performClick();
        Host.idle();
        assertNull(dialog(controller.get()));
        Host.close(controller);
    }

    @Test
    public void withoutMagnetometerAttentionAndNeedleAtRest() {
        Host.device(true, true, false, true);
        ActivityController<BigActivity> controller = Host.launch();
        AlertDialog attention = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ATTENTION !", shadowOf(attention).getTitle().toString());
        // Without a magnetometer the attention alert shows and the calibrate dialog does not.
        assertNull(dialog(controller.get()));
        assertEquals(-90, needle(controller.get()), 1e-9);
        Host.close(controller);
    }
}
