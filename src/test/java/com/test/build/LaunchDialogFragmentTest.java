/*
 * Robolectric tests show a LaunchDialogFragment over a set-up MainActivity and press its buttons,
 * idling the main looper after each step so queued dialog work runs. They check that yes starts
 * the game only once the package manager knows a launcher activity for it, that the store button
 * opens the game's market page and that no removes the fragment.
 */
package com.test.build;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The launch dialog as MainActivity shows it after an install.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchDialogFragmentTest {

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final LaunchDialogFragment dialog = new LaunchDialogFragment();

    @Before
    public void show() {
        // The empty tag is the one the install flow's check looks up, and the last test finds the
        // fragment by it too.
        dialog.show(activity.getFragmentManager(), "");
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void yesStartsTheGameOnlyWhenInstalled() {
        click(R.id.btnYes);
        assertEquals(activity.getString(R.string.mcpe_not_found_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering the game's activity with a MAIN and LAUNCHER filter lets a launch intent for
        // the package resolve; before this, yes only shows the not-found toast.
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
        click(R.id.btnYes);
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void storeButtonOpensTheGamePageAndNoCloses() {
        click(R.id.btn_imc);
        assertEquals("market://details?id=com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getDataString());

        click(R.id.btnNo);
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
    }
}
