/*
 * Pins down the splash activity: portrait shows drawable start and landscape shows start_2. The
 * back key is not consumed. The splash hands over to AppActivity exactly at three seconds and
 * finishes itself.
 */
package com.midatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.concurrent.TimeUnit;

import jp.co.dalrenex.seadog.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void portraitShowsStartThenHandsOverToAppActivityAfterThreeSeconds() {
        Activity splash = Robolectric.buildActivity(start.class).setup().get();
        assertEquals(R.drawable.start, Launch.shownDrawable(splash));
        // onKeyDown returning false shows that the splash does not handle back itself.
        assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Idling 2900 ms and then 100 ms brackets the delay: just before three seconds nothing has
        // happened, and at three seconds both the next activity and the finish are there.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsStart2() {
        assertEquals(R.drawable.start_2, Launch.shownDrawable(Robolectric.buildActivity(start.class).setup().get()));
    }
}
