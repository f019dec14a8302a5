/*
 * Runs the twitter4j OAuth flow and then posts a status with text and an optional image staged
 * beforehand through setShareData. onCreate hides the window and fetches a request token in the
 * background, then opens its authorization URL in a browser. The browser redirects to the callback
 * URI, which reaches onNewIntent; there the verifier is exchanged for an access token, which is
 * stored through TwitterUtils before runShare posts. Each ending path calls toBack to open
 * AppActivity and finish. mCreate and mNewIntent let onResume tell the first resume and a callback
 * return apart from a return with no result.
 */
package jp.co.Ixvetec.Twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import jp.co.dalrenex.seadog.AppActivity;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOAuthActivity extends Activity {
    /**
     * onNewIntent accepts only intent data that starts with this exact string.
     */
    private static final String mCallbackURL = "seadogtw://twitter";

    private Twitter mTwitter;
    private RequestToken mRequestToken;
    private boolean mNewIntent;
    private boolean mCreate;

    /**
     * Static, so the staged text and path stay set across instances until setShareData is called
     * again.
     */
    private static String mShareText;
    private static String mShareImagePath;

    // シェア時には最初にこのメソッドを呼ぶ
    public static void setShareData(String text, String filepath) {
        mShareText = text;
        mShareImagePath = filepath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        mTwitter = TwitterUtils.getTwitterInstance(this);
        mNewIntent = false;
        // Marks the first onResume after creation, so that resume does not send the user back at
        // once.
        mCreate = true;
        startAuthorize();
    }

    // twitteroauth開始
    private void startAuthorize() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = null;

                try {
                    // Kept in a field because onNewIntent later needs the same request token to
                    // get the access token.
                    mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
                    url = mRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                    Log.d(TwitterOAuthActivity.class.getSimpleName(), e.getMessage());
                    toBack();
                }
                // When the token request fails, url stays null, so onPostExecute logs instead of
                // opening a browser.
                return url;
            }
            @Override
            protected void onPostExecute(String url) {
                if (url != null) {
                    // オーソリ処理開始(ブラウザから認証処理が始まり、認証後にSeadog Appに戻る)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Log.d(TwitterOAuthActivity.class.getSimpleName(), "Couldn't get twitter oauth url, oauth is failed");
                }
            }
        };
        task.execute();
    }

    // Twitter OAuth処理終了
    @Override
    public void onNewIntent(Intent intent) {
        // Intents whose data does not start with the callback URL are ignored, and mNewIntent
        // stays unchanged.
        if (intent != null && intent.getData() != null && intent.getData().toString().startsWith(mCallbackURL)) {
            // Set before onResume runs, since Android delivers onNewIntent first, so that resume
            // does not call toBack.
            mNewIntent = true;
            // getQueryParameter returns null when the parameter is absent; the task then skips the
            // exchange, returns null, and exitOAuth goes back without sharing.
            final String verifier = intent.getData().getQueryParameter("oauth_verifier");

            AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
                @Override
                protected AccessToken doInBackground(String... params) {
                    AccessToken accessToken = null;

                    if (params[0] != null) {
                        try {
                            accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
                        } catch (TwitterException e) {
                            Log.d(TwitterOAuthActivity.class.getSimpleName(), e.getMessage());
                        }
                    }
                    return accessToken;
                }

                @Override
                protected void onPostExecute(AccessToken accessToken) {
                    exitOAuth(accessToken);
                }
            };
            task.execute(verifier);
        }
    }

    private void exitOAuth(AccessToken accessToken) {
        if (accessToken != null) {
            // The token is stored before the post, so it is kept even if the post fails.
            TwitterUtils.storeAccessToken(this, accessToken);
            runShare();
        } else {
            toBack();
        }
    }

	private void toBack() {

		Intent intent = new Intent(TwitterOAuthActivity.this, AppActivity.class);
		startActivity(intent);
		finish();
	}

    private void runShare() {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            // Starts true and is set to false only when updateStatus or building the status throws
            // TwitterException.
            boolean is_success = true;
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    StatusUpdate status = new StatusUpdate(mShareText);

                    File file = new File(mShareImagePath);
                    // When no file exists at the staged path, media(null) is set, so only the text
                    // is posted.
                    if(file.exists()) {
                        status.media(file);
                    } else {
                        status.media(null);
                    }
                    mTwitter.updateStatus(status);

                } catch (TwitterException e) {
                    e.printStackTrace();
                    is_success = false;
                }

                return is_success;
            }

            @Override
            protected void onPostExecute(Boolean is_success) {
                if(is_success) {
                    // Success
                } else {
                    // Error
                }
                // Goes back to AppActivity whether the post succeeded or failed.
                toBack();
            }
        };
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A later resume with no callback, for example returning from the browser without
        // authorizing, sends the user back. On the first resume after onCreate, mCreate is still
        // true, so nothing happens.
        if (!mNewIntent && !mCreate) {
            // 認証結果を受け取らずに再開された場合は元の画面に戻る
            mNewIntent = false;
            toBack();
        }
        mCreate = false;
    }
}
