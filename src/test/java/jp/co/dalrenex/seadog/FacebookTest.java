/*
 * Checks Facebook sharing from AppActivity using com.facebook classes whose sign-in opens at once
 * and grants what is asked, and whose upload only checks the session, the permission and the file.
 * Each share runs the main looper until it is idle, so the posted session changes and the upload
 * callback finish before the assertions.
 */
package jp.co.dalrenex.seadog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // The active session is static and outlives a test, so clearing it makes each test start
        // signed out.
        Session.setActiveSession(null);
        activity = Game.start();
    }

    private void share(String path) {
        AppActivity.onShareFacebook("text", path);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpenWithPublish(Session session) {
        assertTrue(session.isOpened());
        assertTrue(session.getPermissions().contains("publish_actions"));
    }

    @Test
    public void shareSignsInUploadsAndReportsSuccess() throws Exception {
        // A path from the working directory to a real image, so the upload finds a readable file.
        share("src/main/res/drawable/start.png");
        assertOpenWithPublish(Session.getActiveSession());
        ProgressDialog indicator = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(indicator.isShowing());
        assertTrue(Game.calls().contains("cbShare(0)"));
        assertEquals("Facebook投稿完了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingImageHidesIndicatorWithoutCallback() throws Exception {
        // The cache file is never created, so Request.newUploadPhotoRequest would reject it.
        share(new File(activity.getCacheDir(), "missing.png").getPath());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Game.calls().contains("cbShare"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveInstanceStateSavesSession() throws Exception {
        share("src/main/res/drawable/start.png");
        Bundle bundle = new Bundle();
        activity.onSaveInstanceState(bundle);
        // restoreSession rebuilds state and permissions from the bundle, so an open publish
        // session proves they were saved.
        assertOpenWithPublish(Session.restoreSession(activity, null, null, bundle));
    }
}
