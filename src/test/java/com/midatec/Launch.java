/*
 * Walks through the app's real start path under Robolectric and prints each step instead of
 * asserting. It finds the launcher activity from the package manager and builds the splash
 * activity start with that intent. It prints which drawable the splash shows, then advances the
 * main looper three seconds so the splash can start its successor. Finally it tries to build
 * AppActivity from that intent and prints either success or the place where it stopped.
 */
package com.midatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import jp.co.dalrenex.seadog.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app as Android does, under Robolectric (mvn -q test -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.midatec");
        System.out.println("Launching " + launcher.getComponent().getClassName());
        // setup() runs create, start and resume, so the splash layout exists before it is
        // inspected.
        Activity splash = Robolectric.buildActivity(start.class, launcher).setup().get();
        System.out.println("The splash shows drawable/" + splash.getResources()
                .getResourceEntryName(shownDrawable(splash)));

        // Three seconds is the handover delay that StartTest pins down.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 3 s it started " + next.getComponent().getClassName()
                + "; the splash finished: " + splash.isFinishing());

        try {
            Robolectric.buildActivity(AppActivity.class, next).setup();
            System.out.println("AppActivity started.");
        } catch (RuntimeException e) {
            System.out.println("AppActivity ended at its signature check (KTinit): this build is not signed"
                    + " with the maker's key, so the app does not start (" + e + " at " + e.getStackTrace()[0] + ").");
        }
    }

    /** The resource id of the image that the splash shows. */
    static int shownDrawable(Activity splash) {
        // Goes from the content view to its first child, then to that child's first child, and
        // reads which drawable resource the view's background was created from; it depends on the
        // splash layout having that nesting.
        ViewGroup content = splash.findViewById(android.R.id.content);
        return shadowOf(((ViewGroup) content.getChildAt(0)).getChildAt(0).getBackground()).getCreatedFromResId();
    }
}
