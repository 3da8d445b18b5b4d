/*
 * Inflates each of the seven generated bindings and checks that their fields are the views the
 * layouts hold. It then takes one required view out of a layout and checks that bind throws a
 * NullPointerException naming that view's resource. The activity_free_ad_manager layout is
 * inflated through a Material theme, because its views need one.
 */
package com.calrolia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrolia.flashlight.databinding.ActivityFreeAdManagerBinding;
import com.calrolia.flashlight.databinding.CalibrateDialogBinding;
import com.calrolia.flashlight.databinding.CameraLayoutBinding;
import com.calrolia.flashlight.databinding.ContentFreeAdManagerBinding;
import com.calrolia.flashlight.databinding.CustomDialogBinding;
import com.calrolia.flashlight.databinding.DialogActivityBinding;
import com.calrolia.flashlight.databinding.MainBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Function;

/** The seven view bindings and their missing-view error. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /** The Material Components theme that activity_free_ad_manager's views need. */
    private static Context material() {
        // Wraps the application in the Material Components theme, so the toolbar and floating
        // button can inflate.
        return new ContextThemeWrapper(Host.app(), com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
    }

    private static LayoutInflater inflater(Context context) {
        return LayoutInflater.from(context);
    }

    @Test
    public void eachBindingInflatesAndBindsItsLayout() {
        LayoutInflater plain = inflater(Host.app());
        MainBinding main = MainBinding.inflate(plain);
        assertNotNull(main.compass);
        assertNotNull(main.magazinRotator);
        assertNotNull(main.sliderButton);
        assertNotNull(main.adView);
        // assertSame shows that the field holds the very view found by its id, not just some view.
        assertSame(main.getRoot().findViewById(R.id.sos_image), main.sosImage);

        CustomDialogBinding dialog = CustomDialogBinding.inflate(plain);
        // The root of custom_dialog is itself the view bound as main.
        assertSame(dialog.getRoot(), dialog.main);
        // Each button sits directly inside its row, which is bound under its own field.
        assertSame(dialog.seventh, dialog.btnInvitation.getParent());
        assertSame(dialog.eight, dialog.btnRemoveAds.getParent());
        assertSame(dialog.ninth, dialog.btnPrivacy.getParent());
        assertNotNull(dialog.cross);

        assertNotNull(CameraLayoutBinding.inflate(plain).video);
        assertNotNull(CalibrateDialogBinding.inflate(plain).calibrateView);
        assertNotNull(DialogActivityBinding.inflate(plain).getRoot());
        assertNotNull(ContentFreeAdManagerBinding.inflate(plain).getRoot());
        // This layout is the only one here that needs the themed inflater.
        ActivityFreeAdManagerBinding manager = ActivityFreeAdManagerBinding.inflate(inflater(material()));
        assertNotNull(manager.toolbar);
        assertNotNull(manager.fab);
    }

    /** Inflates the layout, takes out the view with the id, and expects bind to name it. */
    private static void missing(int layout, int id, Context context, Function<View, ?> bind) {
        // With a null parent and attachToRoot false, root is the layout's own top view and is not
        // attached anywhere.
        View root = inflater(context).inflate(layout, null, false);
        View view = root.findViewById(id);
        ((ViewGroup) view.getParent()).removeView(view);
        try {
            bind.apply(root);
            // Reached only if bind returned without throwing, which means it did not need the
            // removed view.
            fail("bind found a view that was taken out");
        } catch (NullPointerException e) {
            // getResourceName gives the full package:id/name form, which the message must match
            // exactly.
            assertEquals("Missing required view with ID: " + Host.app().getResources().getResourceName(id), e.getMessage());
        }
    }

    @Test
    public void bindNamesTheMissingView() {
        // Each call takes one required view out of a different layout.
        missing(R.layout.main, R.id.sos_image, Host.app(), MainBinding::bind);
        missing(R.layout.custom_dialog, R.id.third, Host.app(), CustomDialogBinding::bind);
        missing(R.layout.calibrate_dialog, R.id.cross, Host.app(), CalibrateDialogBinding::bind);
        missing(R.layout.camera_layout, R.id.video, Host.app(), CameraLayoutBinding::bind);
        missing(R.layout.activity_free_ad_manager, R.id.toolbar, material(), ActivityFreeAdManagerBinding::bind);
    }
}
