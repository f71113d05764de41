/*
 * Robolectric tests set up MainActivity through an ActivityController and check its screen: the
 * bound header and scroll view, the button labels, the share action, the half-speed header offset
 * and its restore from saved state, the publisher search, the guide dialog, the exit confirmation
 * on back, and GuideActivity's content. Started intents are read from the shadow activity's queue
 * and dialogs from ShadowDialog's latest one.
 */
package com.test.build;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both the more-maps button and the back dialog's positive button must open this market
     * search.
     */
    private static final String PUBLISHER_SEARCH = "market://search?q=pub:Example Studio";

    /**
     * The controller is kept so the scroll test can save instance state from this same activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    @Test
    public void startBindsTheScreenAndShowsShare() {
        assertNotNull(activity.binding.scrollView);
        assertNotNull(activity.binding.img);
        assertEquals("Install", ((Button) activity.findViewById(R.id.install)).getText().toString());
        assertEquals("More maps", ((Button) activity.findViewById(R.id.more)).getText().toString());
        assertEquals("Guide", ((Button) activity.findViewById(R.id.guide)).getText().toString());

        // the action bar builds its menu from onCreateOptionsMenu once the main looper runs
        shadowOf(getMainLooper()).idle();
        ArrayList<View> share = new ArrayList<>();
        // Searches the whole window for views whose text is Share, so exactly one such action must
        // exist and be visible.
        activity.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, share.size());
        assertTrue(share.get(0).isShown());
    }

    @Test
    public void scrollingMovesTheHeaderAtHalfSpeedAndRestoreReappliesIt() {
        // Half of 301 would be 150.5, but the test expects 150, so the offset must be a
        // whole-pixel value, as 301 / 2 gives in integer division.
        activity.binding.scrollView.scrollTo(0, 301);
        assertEquals(150f, activity.binding.img.getTranslationY(), 0f);

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A fresh activity built from the saved bundle must reapply the same offset after
        // restoreInstanceState, without scrolling on its own.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).create(state).start()
                .restoreInstanceState(state).get();
        assertEquals(150f, restored.binding.img.getTranslationY(), 0f);
    }

    @Test
    public void moreMapsOpensThePublisherSearch() {
        activity.findViewById(R.id.more).performClick();
        assertEquals(PUBLISHER_SEARCH, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void guideShowsHowTo() {
        activity.findViewById(R.id.guide).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Guide", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.how_to), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Idling the looper lets the dismissal run before isShowing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareSendsTheStoreLink() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the ending is checked, so any text may come before the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=play.guns.mod"));
    }

    @Test
    public void backAsksBeforeExit() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exit dialog cannot be cancelled, so only its buttons close it: positive opens the
        // publisher search and keeps the activity, neutral finishes it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(PUBLISHER_SEARCH, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideActivityShowsTheGuideLayout() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        // The first child of the content frame is the guide layout's root, which must be a
        // TextView holding how_to.
        TextView content = (TextView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(guide.getString(R.string.how_to), content.getText().toString());
    }
}
