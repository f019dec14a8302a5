/*
 * Builds twitter4j clients set up with the app's consumer credentials and, once storeAccessToken
 * has saved a token pair, with the user's access token as well, so callers get an authorized
 * client after sign-in. The token and its secret are kept as two strings in one private
 * SharedPreferences file. loadAccessToken is the single reader of that file, and both
 * getTwitterInstance and hasAccessToken rely on its rule that a token exists only when both
 * strings are present.
 */
package jp.co.Ixvetec.Twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Builds the app's Twitter client and keeps the user's access token in SharedPreferences.
 */
public class TwitterUtils {
    private static final String PREF_NAME = "twitter_access_token";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";

    public static Twitter getTwitterInstance(Context context) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // When no pair is stored, the client keeps only the consumer credentials and is not yet
        // signed in.
        AccessToken accessToken = loadAccessToken(context);
        if (accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
        return twitter;
    }

    public static void storeAccessToken(Context context, AccessToken accessToken) {
        // commit writes synchronously, so a hasAccessToken call that follows, on any thread,
        // already sees the saved pair.
        prefs(context).edit()
                .putString(TOKEN, accessToken.getToken())
                .putString(TOKEN_SECRET, accessToken.getTokenSecret())
                .commit();
    }

    public static boolean hasAccessToken(Context context) {
        return loadAccessToken(context) != null;
    }

    private static AccessToken loadAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(TOKEN, null);
        String tokenSecret = prefs.getString(TOKEN_SECRET, null);
        // A half-saved pair, with only one of the two keys present, counts as no token at all.
        return token != null && tokenSecret != null ? new AccessToken(token, tokenSecret) : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
