/*
 * Tests AppActivity's static bridge methods and lifecycle hooks under Robolectric. Most tests use
 * an activity from Game.start, since a plain setup ends with an exception in KTinit. Many tests
 * count log entries per tag to tell whether the ad, analytics or interstitial code ran. Others
 * read Robolectric's shadow state: started intents, scheduled alarms, posted notifications,
 * toasts, dialogs, and a recording MediaStore provider.
 */
package jp.co.dalrenex.seadog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.kyview.AdViewStream;
import com.kyview.screen.interstitial.AdInstlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /** The views added to the content: the engine's view first, then each banner. */
    private static ViewGroup content(AppActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static int logged(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void startSetsUpTheInterstitialThenEndsAtTheSignatureCheck() {
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            fail();
        } catch (NullPointerException e) {
            assertEquals("KTinit", e.getStackTrace()[0].getMethodName());
        }
        assertEquals(1, logged("AdInstlManager"));
    }

    @Test
    public void bannerShowsOnceAndReturnsFiveMinutesAfterClosingInterstitialWaitsForDismiss() throws Exception {
        AppActivity activity = Game.start();
        // A new AdInstlManager is put into the adInstlManager field before the lifecycle calls
        // below.
        Game.set(activity, "adInstlManager", new AdInstlManager(activity, "YOUR_ADVIEW_SDK_KEY"));
        // Two resumes and one pause make three MobclickAgent entries, one per call, yet only one
        // banner is added. The content then holds the engine view and a single AdViewStream placed
        // at bottom center.
        activity.onResume();
        activity.onResume();
        activity.onPause();
        assertEquals(3, logged("MobclickAgent"));
        assertEquals(2, content(activity).getChildCount());
        View banner = content(activity).getChildAt(1);
        assertTrue(banner instanceof AdViewStream);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // Closing the interstitial hides the banner. At 299 seconds nothing new has been added,
        // and at 300 seconds a new AdViewStream becomes the third child.
        activity.onClosedAd();
        assertEquals(View.GONE, banner.getVisibility());
        ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS);
        assertEquals(2, content(activity).getChildCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(content(activity).getChildAt(2) instanceof AdViewStream);

        // Two stops before the ad is dismissed leave the count at one; only a stop after
        // onAdDismiss adds a second entry.
        activity.onStop();
        activity.onStop();
        assertEquals(1, logged("AdInstlManager"));
        activity.onAdDismiss();
        activity.onStop();
        assertEquals(2, logged("AdInstlManager"));
    }

    @Test
    public void backKeyIsRememberedAndShowsNendInterstitialOnKeyUp() throws Exception {
        AppActivity activity = Game.start();
        // Back key down is remembered by isBackKeySelected and shows nothing yet. The nend
        // interstitial logs only on back key up, and any other key clears the flag.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        assertEquals(0, logged("NendInterstitialModule"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, logged("NendInterstitialModule"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertFalse(AppActivity.isBackKeySelected());
    }

    @Test
    public void restartAppFinishesAndStartsTheNewIntent() throws Exception {
        AppActivity activity = Game.start();
        // restartApp finishes the activity and restarts with the intent last given to onNewIntent,
        // keeping its extras and asking for no animation.
        activity.onNewIntent(new Intent(activity, AppActivity.class).putExtra("from", "notification"));
        AppActivity.restartApp();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("notification", next.getStringExtra("from"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
    }

    @Test
    public void localNotificationAlarmShowsMessageAndCanBeCancelled() throws Exception {
        AppActivity activity = Game.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        AppActivity.showLocalNotification("msg", 60, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A 60 second delay gives a trigger time of now + 60000 ms; the 1000 ms tolerance covers
        // the time between reading the clock and scheduling.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);

        // The alarm's PendingIntent targets LocalNotificationReceiver; calling onReceive directly
        // posts notification 7 with the message as its text.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        new LocalNotificationReceiver().onReceive(activity, fired);
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7);
        assertEquals("msg", notification.extras.getString(Notification.EXTRA_TEXT));

        // Cancelling with the same id removes the scheduled alarm.
        AppActivity.cancelLocalNotification(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** MediaStore as on the devices that the app targets, which take a file's path (_data). */
    public static class MediaStore extends ContentProvider {
        /**
         * Records every insert and returns the uri unchanged; the other operations do nothing,
         * which is enough for onSaveImageToPhotos.
         */
        final List<ContentValues> inserted = new ArrayList<ContentValues>();

        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return uri;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void savesImageToPhotosAndTellsTheGame() throws Exception {
        Game.start();
        // Registered under the real MediaStore authority, so the app's insert lands in this
        // recorder.
        MediaStore media = Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
        AppActivity.onSaveImageToPhotos("src/main/res/drawable/start.png");
        // One file goes into a seadog folder under external storage. Its name is eight digits, an
        // underscore, six digits and .png, and its path is what the provider receives as _data.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "seadog").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.png"));
        assertEquals(saved[0].getPath(), media.inserted.get(0).getAsString("_data"));
        // The game is told savedImage(success); a source file that does not exist gives
        // savedImage(failed) instead.
        assertTrue(Game.calls(), Game.calls().contains("savedImage(success)"));

        AppActivity.onSaveImageToPhotos("missing.png");
        assertTrue(Game.calls().contains("savedImage(failed)"));
    }

    @Test
    public void sendScreenSendsAScreenViewWithItsName() throws Exception {
        Game.start();
        AppActivity.sendScreen("Title");
        // The first Tracker log entry is the hit; it must be a screenview ending in the screen
        // name.
        String hit = ShadowLog.getLogsForTag("Tracker").get(0).msg;
        assertTrue(hit, hit.contains("screenview") && hit.endsWith("screen: Title"));
    }

    @Test
    public void textFieldShowsTakesTextAndHidesOnDone() throws Exception {
        AppActivity activity = Game.start();
        // initTextField creates the field hidden and sets its hint. setTextFieldVisible shows it,
        // the text set is read back, and the IME Done action hides it again.
        AppActivity.initTextField(10, 20, 300, 40, "hint");
        View layout = Game.get(activity, "mLayout");
        EditText field = Game.get(activity, "mShareTextField");
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertEquals("hint", field.getHint().toString());

        AppActivity.setTextFieldVisible(true);
        AppActivity.setTextFieldString("こんにちは");
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("こんにちは", AppActivity.getTextFieldString());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.INVISIBLE, layout.getVisibility());
    }

    @Test
    public void toastDialogAndBrowser() throws Exception {
        AppActivity activity = Game.start();
        // The toast text, a message dialog with an OK button, and a VIEW intent for the given URL
        // are each checked through Robolectric's shadows.
        AppActivity.showToast("toast");
        assertEquals("toast", ShadowToast.getTextOfLatestToast());

        AppActivity.showMsg("message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("message", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        AppActivity.onLaunchBrowser("https://example.com/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/"), browser.getData());
    }
}
