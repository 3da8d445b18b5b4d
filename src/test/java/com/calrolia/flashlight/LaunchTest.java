/*
 * Stores skin 2, number 5 and sound off, then launches and checks that the background, bar, number
 * image and sound button show those values, and that the window keeps the screen on. Skin indexes
 * count from 0 while the drawables are numbered from 01, so skin 2 shows bg_03 and bar_03.
 */
package com.calrolia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What the README's start command runs: the launch restores skin, number and sound. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsSavedSkinNumberAndSound() {
        Host.device(true, true, true, true);
        Host.prefs().edit().putInt("skin", 2).putInt("number", 5).putBoolean("prfIsSoundOn", false).apply();

        ActivityController<BigActivity> controller = Host.launch();
        BigActivity big = controller.get();

        assertEquals(R.drawable.bg_03, resId(big.findViewById(R.id.big_background).getBackground()));
        assertEquals(R.drawable.bar_03, resId(big.findViewById(R.id.bar_image).getBackground()));
        assertEquals(R.drawable.text_5, resId(((ImageView) big.findViewById(R.id.sos_image)).getDrawable()));
        assertEquals(R.drawable.btn_sound_off, resId(((ImageView) big.findViewById(R.id.btn_sound)).getDrawable()));
        // Masking the window flags with FLAG_KEEP_SCREEN_ON must leave a non-zero bit.
        assertNotEquals(0, big.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Host.close(controller);
    }

    /**
     * Gives the resource id a drawable was loaded from; the other tests reuse it to compare
     * images.
     */
    static int resId(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }
}
