/*
 * Builds AppActivity with Robolectric without running onCreate, then fills in by hand the fields
 * the tests rely on, among them the purchase list, a UiLifecycleHelper and mLogined. Each start
 * redirects System.out to a new buffer that calls reads back, so output from an earlier start is
 * lost. await polls a condition while running the main looper, and get and set reach private
 * AppActivity fields by reflection.
 */
package jp.co.dalrenex.seadog;

import com.facebook.UiLifecycleHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * AppActivity as its onCreate leaves it after the signature check, which ends the start here; and
 * what reached the game, from the native stand-in's lines on System.out.
 */
public final class Game {
    private static ByteArrayOutputStream calls;

    public static AppActivity start() throws Exception {
        calls = new ByteArrayOutputStream();
        System.setOut(new PrintStream(calls, true, "UTF-8"));
        // Calls get without create, so onCreate never runs.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).get();
        activity.setContentView(activity.onCreateView());
        AppActivity.me = activity;
        activity.mPurchasedExpansionLevels = new ArrayList<Integer>();
        set(activity, "mUiHelper", new UiLifecycleHelper(activity, get(activity, "statusCallback")));
        Method logined = AppActivity.class.getDeclaredMethod("loginedGoogleAcount");
        logined.setAccessible(true);
        // Fixed for this activity, so accounts added after start go unseen.
        activity.mLogined = (Boolean) logined.invoke(activity);
        return activity;
    }

    public static String calls() throws Exception {
        return calls.toString("UTF-8");
    }

    /** Runs the main looper until the background work that a test waits on is done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms each, about 5 seconds in all, before the final assertion
        // fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Assert.assertTrue(done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        // The field is looked up on AppActivity whatever owner is, so owner must be an
        // AppActivity.
        Field field = AppActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = AppActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
