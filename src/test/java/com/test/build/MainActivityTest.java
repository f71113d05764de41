package com.test.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBindsTheScreenAndShowsShare() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertNotNull(activity.binding.scrollView);
        assertNotNull(activity.binding.img);
        assertEquals("Install", ((Button) activity.findViewById(R.id.install)).getText().toString());
        assertEquals("More maps", ((Button) activity.findViewById(R.id.more)).getText().toString());
        assertEquals("Guide", ((Button) activity.findViewById(R.id.guide)).getText().toString());

        // the action bar builds its menu from onCreateOptionsMenu once the main looper runs
        shadowOf(getMainLooper()).idle();
        ArrayList<View> share = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, share.size());
        assertTrue(share.get(0).isShown());
    }
}
