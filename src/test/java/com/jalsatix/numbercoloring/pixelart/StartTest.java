package com.jalsatix.numbercoloring.pixelart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainScreenShowsTopBarGridAndBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, activity.mode);
        assertEquals(View.VISIBLE, activity.topBar.getVisibility());
        assertEquals(View.VISIBLE, activity.paletteGrid.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomBanner.getVisibility());
        assertNotNull(activity.findViewById(R.id.main));
    }
}
