/*
 * Runs the Twitter share flow end to end against a local TwitterServer, which twitter4j is pointed
 * at for the whole class. The sign-in tests act as the browser: they fetch the authorization URL
 * that TwitterOAuthActivity opens, read the redirect it answers with, and deliver that callback
 * back as a new intent. The remaining tests call AppActivity.sendTweet with and without a stored
 * token. Each test checks the posts the server records.
 */
package jp.co.Ixvetec.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.twitter.api.TwitterServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import jp.co.dalrenex.seadog.AppActivity;
import jp.co.dalrenex.seadog.Game;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    private static TwitterServer twitter;
    private static final String IMAGE = "src/main/res/drawable/start.png";

    @BeforeClass
    public static void startTwitter() throws IOException {
        twitter = new TwitterServer(0);
        TwitterServer.useWithTwitter4j(twitter.url());
    }

    @AfterClass
    public static void stopTwitter() {
        twitter.stop();
    }

    @Before
    public void setUp() {
        // The static server keeps its posts across tests, so they are cleared before each test to
        // allow comparing whole lists.
        twitter.posts.clear();
    }

    /**
     * Waits until the activity has started another one, then takes that intent off the queue, so
     * the next call sees the next start.
     */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Game.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens TwitterOAuthActivity, then, as the browser, its authorization URL; gives the callback. */
    private Uri authorize(ActivityController<TwitterOAuthActivity> controller) throws Exception {
        // The share text and image are set before setup, so the activity has something to post
        // once sign-in succeeds.
        TwitterOAuthActivity.setShareData("海豹 #seadog", IMAGE);
        controller.setup();
        Intent browser = awaitStarted(controller.get());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        // Redirects are not followed, because the target is the app's callback URI, which only the
        // activity can handle; the test expects 302 and returns the Location header.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return Uri.parse(page.getHeaderField("Location"));
    }

    @Test
    public void signsInStoresTheTokenPostsTheShareAndReturns() throws Exception {
        ActivityController<TwitterOAuthActivity> controller = Robolectric.buildActivity(TwitterOAuthActivity.class);
        Uri callback = authorize(controller);
        // Delivering the callback as a new intent stands for the browser's return to the running
        // activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, callback));

        // After the callback, the activity goes back to AppActivity, has stored a token, and has
        // posted exactly the share text with an image.
        assertEquals(AppActivity.class.getName(), awaitStarted(controller.get()).getComponent().getClassName());
        assertTrue(TwitterUtils.hasAccessToken(controller.get()));
        assertEquals(Arrays.asList(new TwitterServer.Post("海豹 #seadog", true)), twitter.posts);
    }

    @Test
    public void callbackWithoutVerifierOrResumeWithoutCallbackReturnsWithoutSigningIn() throws Exception {
        ActivityController<TwitterOAuthActivity> controller = Robolectric.buildActivity(TwitterOAuthActivity.class);
        authorize(controller);
        // A callback that carries denied instead of a verifier also returns to AppActivity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("seadogtw://twitter?denied=1")));
        assertEquals(AppActivity.class.getName(), awaitStarted(controller.get()).getComponent().getClassName());

        controller = Robolectric.buildActivity(TwitterOAuthActivity.class);
        authorize(controller);
        // Pausing and resuming with no callback, as when the user comes back from the browser
        // without authorizing, returns as well.
        controller.pause().resume();
        assertEquals(AppActivity.class.getName(), awaitStarted(controller.get()).getComponent().getClassName());
        // Neither path stores a token or posts anything.
        assertFalse(TwitterUtils.hasAccessToken(controller.get()));
        assertTrue(twitter.posts.isEmpty());
    }

    @Test
    public void sendTweetWithStoredTokenPostsWithImageWhenItExists() throws Exception {
        // With a token already stored, the tweet goes out directly without any sign-in.
        TwitterUtils.storeAccessToken(RuntimeEnvironment.getApplication(), new AccessToken("1-token", "secret"));
        Game.start();
        AppActivity.sendTweet("海豹", IMAGE);
        Game.await(() -> "ツイート完了".equals(ShadowToast.getTextOfLatestToast()));
        // The game is told of the outcome through the call cbShare(0).
        assertTrue(Game.calls().contains("cbShare(0)"));
        // An image path that does not exist still posts the text, without an image, as the second
        // recorded post shows.
        AppActivity.sendTweet("text only", "missing.png");
        Game.await(() -> twitter.posts.size() == 2);
        assertEquals(Arrays.asList(new TwitterServer.Post("海豹", true), new TwitterServer.Post("text only", false)),
                twitter.posts);
    }

    @Test
    public void sendTweetWithoutTokenOpensTwitterOAuthActivity() throws Exception {
        AppActivity activity = Game.start();
        AppActivity.sendTweet("海豹", IMAGE);
        // Without a stored token, sendTweet opens TwitterOAuthActivity from the current
        // AppActivity.
        assertEquals(TwitterOAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
