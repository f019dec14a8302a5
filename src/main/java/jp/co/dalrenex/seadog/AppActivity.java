/*
 * Hosts the cocos2d-x game and gives native code static entry points that all work through the
 * single instance kept in me. Results go back through native methods such as executeCpp, getPrice,
 * savedImage, duplicatePurchase, expansionRestore and cbShare. On creation it sets up analytics
 * and ads, then starts Google Play billing in the background and records the expansion levels
 * already owned. Sharing runs either through a Facebook session state machine (open session, get
 * publish permission, upload photo) or through twitter4j in an AsyncTask, both with a progress
 * indicator and a closing toast. It also schedules local notifications, copies images into
 * external storage, and manages an overlay text field plus banner and interstitial ads, so most
 * static helpers need onCreate to have run first.
 */
package jp.co.dalrenex.seadog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kyview.AdViewStream;
import com.kyview.AdViewTargeting;
import com.kyview.interfaces.AdInstlInterface;
import com.kyview.interfaces.AdViewInterface;
import com.kyview.screen.interstitial.AdInstlManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.Ixvetec.Twitter.TwitterOAuthActivity;
import jp.co.Ixvetec.Twitter.TwitterUtils;
import jp.co.dalrenex.seadog.InAppPurchase.util.IabException;
import jp.co.dalrenex.seadog.InAppPurchase.util.IabHelper;
import jp.co.dalrenex.seadog.InAppPurchase.util.IabResult;
import jp.co.dalrenex.seadog.InAppPurchase.util.Inventory;
import jp.co.dalrenex.seadog.InAppPurchase.util.Purchase;

import net.nend.NendModule.NendInterstitialModule;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.OAuthAuthorization;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class AppActivity extends Cocos2dxActivity implements AdInstlInterface,
		AdViewInterface 
{
	static {
		// Loads the native library when the class is first initialised, before any native method
		// here can be called.
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	public void onResume() {
		// showBanner adds a banner only while isBanner is false, so calling it on every resume
		// never stacks banners; onClosedAd clears the flag so one can be re-added.
		showBanner();
		MobclickAgent.onResume(this);
		Log.d(this.getClass().getSimpleName(), "onResumeが呼ばれました");
		super.onResume();
		// The Facebook lifecycle helper is created in onCreate, so it exists before any resume
		// reaches this line.
		mUiHelper.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		Log.d(this.getClass().getSimpleName(), "onPauseが呼ばれました");

		super.onPause();
		mUiHelper.onPause();
	}

	@Override
	public void onStop() {
		// Requests an interstitial on leaving the foreground; isInstl blocks further requests
		// until onAdDismiss clears it.
		showInit();
		Log.d(this.getClass().getSimpleName(), "onStopが呼ばれました");
		super.onStop();
		mUiHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true for results that belong to the billing flow; anything
		// else goes to the superclass, and the Facebook helper also sees every result so its login
		// and permission dialogs can finish.
		if (mHelper != null) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			mUiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling mHelper is what the billing listeners test for to ignore callbacks that arrive
		// after destruction.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}

	}

	// Facebook
	private UiLifecycleHelper mUiHelper;
	// Message shown in the progress indicator while a Facebook or Twitter upload runs.
	public static final String shareIndicator = "投稿処理中...";

	// Set while a session is being opened for a pending share, so the first opened state continues
	// to executePublish once; it is cleared before publishing.
	private static boolean mShareConFirst = false;
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	// Kept so onShareFacebook can restore a Facebook session saved in this bundle.
	private static Bundle mSavedInstanceState;
	// Share text and image path stored by onShareFacebook and read later by postFacebook, after
	// login finishes asynchronously.
	private static String mShareText;
	private static String mShareImagePath;

	static Display display;

	private static Context sContext = null;
	// True while the latest key event was the back key; updated by dispatchKeyEvent and read
	// through isBackKeySelected.
	private static boolean backKeySelected;
	// Twitter
	private static OAuthAuthorization sOauth;

	// Indicator
	private static ProgressDialog loadingIndicator;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(this.getClass().getSimpleName(), "onSaveInstanceStateが呼ばれました");

		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stores the active session in the bundle so that a later onShareFacebook can restore it
		// from mSavedInstanceState.
		Session.saveSession(session, outState);
		mUiHelper.onSaveInstanceState(outState);
	}

	// Cancel and authorization errors are only logged. OPENED_TOKEN_UPDATED, reached after publish
	// permission is granted, posts directly. Otherwise, a session that opened for a pending share
	// moves to executePublish, which may still ask for permission.
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (exception instanceof FacebookOperationCanceledException
				|| exception instanceof FacebookAuthorizationException) {
			Log.w(me.getClass().getSimpleName(),
					"error occured:" + exception.getMessage());
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			me.postFacebook();
		} else if (session.isOpened() && mShareConFirst) {
			mShareConFirst = false;
			me.executePublish();
		}
	}

	// platform
	private RelativeLayout mLayout = null;
	private EditText mShareTextField = null;

	// The same callback goes to the lifecycle helper, the open requests and restoreSession, so
	// every state change reaches onSessionStateChange.
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}

	// Google Play
	// request code for the purchase flow
	static final int RC_REQUEST = 10000;
	// IAP
	static String requestPurchaseId;

	// The helper object
	IabHelper mHelper;
	// True when the device had a Google account at creation; it gates purchasing and real price
	// queries.
	boolean mLogined;

	// Holds the owned levels 1 to 4 found by the inventory query. It is filled asynchronously, so
	// restorePurchase sees it empty until that query finishes.
	List<Integer> mPurchasedExpansionLevels;
	// Current activity instance, assigned in onCreate and initUI; every static entry point
	// dereferences it.
	static AppActivity me = null;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls, such as in executeRestartApp, see
		// the newest one.
		this.setIntent(intent);
	}

	/**
	 * 
	 * Google Play IAP
	 * 
	 */

	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate: it configures the ads, requests the first interstitial and
		// performs the signature check, which can end the process before the game view exists.
		KTinit();
		super.onCreate(savedInstanceState);

		mSavedInstanceState = savedInstanceState;
		mUiHelper = new UiLifecycleHelper(this, statusCallback);
		initUI(savedInstanceState);

		me = this;
		// Accounts are checked only once; an account added later is seen only after the activity
		// is recreated.
		mLogined = loginedGoogleAcount();

		// Create a list of purchased expansion IDs to be used in-app.
		mPurchasedExpansionLevels = new ArrayList<Integer>();

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Create the helper.
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				// A failed setup is ignored and no inventory is queried, so
				// mPurchasedExpansionLevels stays empty.
				if (!result.isSuccess()) {

				} else {

					// IAB is fully set up. Now, let's get an inventory

					if (mHelper == null)
						return;
					// The inventory result is handled by mGotInventoryListener.
					mHelper.queryInventoryAsync(mGotInventoryListener);

				}

			}
		});

		AppActivity.sContext = this;
		AppActivity.setBackKeySelected(false);
		getApplicationContext();
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			// The test product is consumed whenever it appears, so it can be bought again; the
			// null listener means the outcome is not reported.
			if (inventory.hasPurchase("android.test.purchased")) {
				mHelper.consumeAsync(
						inventory.getPurchase("android.test.purchased"), null);
			}

			// Collect the expansion levels that are already purchased
			String expansionProductIDHeader = "jp.co.dalrenex.seadog.expansion_level_";
			// Product IDs come from the prefix plus 1 to 4. If levels 1 and 3 are owned, the list
			// becomes [1, 3].
			for (int level = 1; level <= 4; ++level) {
				String productID = expansionProductIDHeader
						+ String.valueOf(level);
				if (inventory.hasPurchase(productID)) {
					mPurchasedExpansionLevels.add(level);
				}
			}

		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(final IabResult result, Purchase purchase) {
			// The response code is read before the disposal check and is used for the
			// already-owned case.
			int responseCode = result.getResponse();

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// 7: item already owned
			if (responseCode == 7) {
				duplicatePurchase(requestPurchaseId);
				return;
			}

			if (result.isFailure()) {
				// Every other failure sends the literal "failed", while success sends the
				// requested product ID, so native code tells outcomes apart by the message string.
				execute("failed");
				return;
			}

			// requestPurchaseId is a single static set by requestPurchasing, so only one purchase
			// at a time can be reported correctly.
			execute(requestPurchaseId);

		}
	};

	// request billing
	protected void requestBilling(String productID) {
		// The purchase result comes back via onActivityResult, then mHelper, then
		// mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(this, productID, RC_REQUEST,
				mPurchaseFinishedListener);
	}

	public static void requestPurchasing(String productID) {
		// With no Google account, "loginFailed" is sent at once and no purchase flow starts.
		if (me.mLogined) {
			requestPurchaseId = productID;
			me.requestBilling(productID);
		} else {
			execute("loginFailed");
		}
	}

	// Builds a flat array of alternating ID and price, eight entries for four products, such as
	// ["...expansion_level_1", "120", ...], and hands it to native getPrice.
	public static void getProductPrices() {
		List<String> productIds = new ArrayList<String>();
		productIds.add("jp.co.dalrenex.seadog.expansion_level_1");
		productIds.add("jp.co.dalrenex.seadog.expansion_level_2");
		productIds.add("jp.co.dalrenex.seadog.expansion_level_3");
		productIds.add("jp.co.dalrenex.seadog.expansion_level_4");

		try {
			String[] priceParams = new String[productIds.size() * 2];

			if (me.mLogined) {
				// A synchronous query with SKU details, so it blocks the calling thread until the
				// store answers.
				Inventory inventory = me.mHelper.queryInventory(true, productIds);
				for (int i = 0; i < productIds.size(); i++) {
					String productId = productIds.get(i);
					String price = inventory.getSkuDetails(productId)
							.getPrice();
					// Removes every non-digit, so "¥120" becomes "120" and "$1.99" becomes "199".
					price = price.replaceAll("[^0-9]", "");
					priceParams[i * 2] = productId;
					priceParams[i * 2 + 1] = price;
				}
				getPrice(priceParams);
			} else {
				for (int i = 0; i < productIds.size(); i++) {
					String productId = productIds.get(i);
					priceParams[i * 2] = productId;
					// Without a Google account, every product is reported at the fixed price
					// "120".
					priceParams[i * 2 + 1] = "120";
				}
				getPrice(priceParams);
			}
		} catch (IabException e) {
			// On an IabException, getPrice is never called.
			e.printStackTrace();
		}
	}

	public static native void getPrice(String[] priceParams);

	// initialize
	private void initUI(Bundle savedInstanceState) {
		// Sets the same static state that onCreate also assigns after initUI returns.
		me = this;
		mUiHelper.onCreate(mSavedInstanceState);
		AppActivity.sContext = this;
		AppActivity.setBackKeySelected(false);

	}

	public static Context getContext() {
		return sContext;
	}

	public static boolean isBackKeySelected() {
		return backKeySelected;
	}

	public static void setBackKeySelected(boolean backKeySelected) {
		AppActivity.backKeySelected = backKeySelected;
	}

	// Key down and key up for back set the flag, and key up also shows the Nend interstitial; any
	// other key or action clears it. The event always continues to normal dispatch.
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getAction() == KeyEvent.ACTION_DOWN) {

			if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				setBackKeySelected(true);
			} else {
				setBackKeySelected(false);
			}

		} else if (e.getAction() == KeyEvent.ACTION_UP) {
			if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				setBackKeySelected(true);
				NendInterstitialModule.showNADInterstitialViewFromBackKey();
			} else {
				setBackKeySelected(false);
			}
		} else {
			setBackKeySelected(false);
		}

		return super.dispatchKeyEvent(e);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Arguments are red, green, blue, alpha, depth and stencil bits: RGB565, no alpha, a
		// 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	public static native void executeCpp(String message);

	public static native void savedImage(String message);

	public static native void duplicatePurchase(String message);

	public static native void expansionRestore(String message);

	// Called with 0 only after a successful Facebook post or tweet.
	public static native void cbShare(int i); // 0 is success

	// Bridge that billing code uses to pass result strings to native code.
	public static void execute(String message) {
		System.out.print("fire");
		executeCpp(message);
	}

	// The tag takes Cocos2dxActivity's simple name, so notification logs appear under that name.
	private static final String TAG = Cocos2dxActivity.class.getSimpleName();

	/**
	 * Analytics
	 */
	public static void sendScreen(String screenName) {
		// [START screen_view_hit]
		Tracker t = ((AnalyticsApplication) Cocos2dxActivity.getContext()
				.getApplicationContext()).getTracker();
		// The tracker keeps the screen name, and the app-view hit sent next carries it.
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
		// [END screen_view_hit]

	}

	/**
	 * Local Notification
	 */
	
	public static void showLocalNotification(String message, int interval, int tag) {
		// The alarm fires interval seconds from now, so 3600 fires an hour later; RTC_WAKEUP wakes
		// the device and the broadcast reaches LocalNotificationReceiver.
		Log.v(TAG, "showLocalNotification");
		PendingIntent sender = getPendingIntent(message, tag);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// 通知を行う時刻と秒を設定 intervalのあとに発動
		calendar.add(Calendar.SECOND, interval);

		AlarmManager am = (AlarmManager) me
				.getSystemService(Context.ALARM_SERVICE);

		// Setting an alarm with an equal PendingIntent replaces the earlier one, so rescheduling a
		// tag keeps only the latest time.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	public static void cancelLocalNotification(int tag) {
		Log.v(TAG, "cancelLocalNotification");
		// The PendingIntent is rebuilt with the same tag and target class so it matches the
		// scheduled one; the message does not affect matching.
		PendingIntent sender = getPendingIntent(null, tag);
		AlarmManager am = (AlarmManager) me
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	private static PendingIntent getPendingIntent(String message, int tag) {
		Intent i = new Intent(me.getApplicationContext(),
				LocalNotificationReceiver.class);

		// IDをintentに持たせることでキャンセルの対応に
		i.putExtra("notification_id", tag);
		i.putExtra("message", message);

		// The tag is the request code, so each tag has its own PendingIntent, and
		// FLAG_UPDATE_CURRENT updates that intent's extras with the latest ones.
		return PendingIntent.getBroadcast(me, tag, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Take Photos
	 **/
	public static void onSaveImageToPhotos(String shareImagePath) {
		// Copies the image to a timestamped PNG in a seadog folder, re-encodes it, registers it
		// with the media store and reports "success"; an exception at any step reports "failed"
		// instead.
		try {
			FileInputStream in = new FileInputStream(shareImagePath);
			FileChannel srcChannel = in.getChannel();

			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/seadog/");
			if (!file.exists()) {
				// mkdir creates only the last directory level; if it fails, the following output
				// stream throws and the catch reports "failed".
				file.mkdir();
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			// The pattern has one-second resolution, so two saves within the same second get the
			// same file name.
			String attachName = file.getAbsolutePath() + "/" + dateFormat.format(new Date())
					+ ".png";

			FileOutputStream out = new FileOutputStream(attachName);
			FileChannel destChannel = out.getChannel();

			try {
				srcChannel.transferTo(0, srcChannel.size(), destChannel);
			} finally {
				srcChannel.close();
			}

			// The copied file is decoded, then truncate(0) empties it and moves the shared stream
			// position to 0, so compress rewrites it from the start as a PNG.
			Bitmap bitmap = BitmapFactory.decodeFile(attachName);
			destChannel.truncate(0);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			destChannel.close();
			out.close();
			in.close();
			// Registers the file so gallery apps list it.
			registAndroidDB(attachName);
			savedImage("success");
		} catch (Exception e) {
			savedImage("failed");
		}
	}

	public static void registAndroidDB(String path) {
		ContentValues values = new ContentValues();
		ContentResolver contentResolver = me.getContentResolver();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The "_data" column holds the file's path in the media store.
		values.put("_data", path);
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
	}

	/**
	 * Indicator
	 */
	public static void onShowIndicator(final String message) {
		// Runs on the UI thread; each call replaces loadingIndicator, so only the newest dialog
		// can be dismissed later.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				loadingIndicator = new ProgressDialog(me);
				loadingIndicator.setCancelable(false);
				loadingIndicator.setMessage(message);
				loadingIndicator
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingIndicator.show();
			}
		});
	}

	public static void onHideIndicator() {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Dismisses the dialog last created by onShowIndicator.
				loadingIndicator.dismiss();
			}
		});
	}

	public static void onRemoveIndicator() {
		// Runs on the calling thread and also clears the reference, unlike onHideIndicator.
		if (loadingIndicator != null) {
			loadingIndicator.dismiss();
		}
		loadingIndicator = null;
	}

	/** facebook share */
	public static void onShareFacebook(String shareText, String shareImagePath) {
		// Clears any pending-share flag left from an earlier attempt before choosing a path.
		mShareConFirst = false;
		mShareText = shareText;
		mShareImagePath = shareImagePath;
		Session session = Session.getActiveSession();

		if (session == null) {
			if (mSavedInstanceState != null) {
				session = Session.restoreSession(me, null, me.statusCallback,
						mSavedInstanceState);
			}
			if (session == null) {
				session = new Session(me);
			}
			Session.setActiveSession(session);

			// A session with a cached token opens without showing login; the flag makes the open
			// callback continue to executePublish.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				mShareConFirst = true;
				session.openForRead(new Session.OpenRequest(me)
						.setCallback(me.statusCallback));
				return;
			}
		}

		// Without the cached-token path, an unopened session goes to login and an opened one
		// publishes at once.
		if (!session.isOpened()) {
			me.doFacebookLogin();
		} else {
			me.executePublish();
		}

	}

	/**
	 * facebook
	 */

	private void doFacebookLogin() {
		// A closed session cannot be reopened, so it is replaced. openForRead shows login, and the
		// flag makes onSessionStateChange publish once it opens.
		Session session = Session.getActiveSession();
		Log.d(this.getClass().getSimpleName(),
				"doFacebookLogin: session state is " + session.getState()
						+ ", isOpend:" + session.isOpened() + ", isClosed:"
						+ session.isClosed());
		if (!session.isOpened()) {
			if (session.isClosed()) {
				session = new Session(me);
				Session.setActiveSession(session);
			}
			mShareConFirst = true;
			session.openForRead(new Session.OpenRequest(me)
					.setCallback(statusCallback));

		} else {
			// Reached only when the session is already open.
			Session.openActiveSession(me, true, statusCallback);

		}

	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		// True only when there is an active session that holds the publish_actions permission.
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	private void executePublish() {
		Session session = Session.getActiveSession();
		if (session != null) {
			// Without permission, a request is made; granting it produces OPENED_TOKEN_UPDATED,
			// which onSessionStateChange turns into postFacebook.
			if (me.hasPublishPermission()) {
				me.postFacebook();
			} else {
				System.out.println(PERMISSIONS.get(0));
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						me, PERMISSIONS));
			}
		}
	}

	private void postFacebook() {

		// Runs on the UI thread: shows the indicator and uploads the image asynchronously, with
		// completion handled by showPublishResult.
		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onShowIndicator(shareIndicator);
				Log.d(this.getClass().getSimpleName(), "postFacebook");
				File file = new File(mShareImagePath);
				Request request = null;
				try {
					request = Request.newUploadPhotoRequest(
							Session.getActiveSession(), file,
							new Request.Callback() {

								@Override
								public void onCompleted(Response response) {
									showPublishResult(response.getError());
								}

							});
				} catch (FileNotFoundException e) {
					Log.e(this.getClass().getSimpleName(), e.getMessage());
					onHideIndicator();
					return;
				}
				// The message is added to the request's parameters before executeAsync, so it is
				// sent with the photo.
				Bundle params = request.getParameters();
				params.putString("message", mShareText);
				request.executeAsync();

			}

		});

	}

	private void showPublishResult(FacebookRequestError error) {
		Log.d(this.getClass().getSimpleName(), "showPublishResult");
		// Hides the indicator on both outcomes; only success calls cbShare(0), and an error's
		// message is shown as a toast.
		onHideIndicator();

		if (error == null) {
			// succcess
			cbShare(0);
			showToast("Facebook投稿完了");
		} else {
			showToast(error.getErrorMessage());
		}

	}

	/**
	 * Twitter
	 * 
	 */

	/**
	 * Tweet Share
	 * 
	 * @param shareText
	 * @param shareImagePath
	 */
	public static void sendTweet(final String shareText,
			final String shareImagePath) {
		// Share to Twitter
		if (!TwitterUtils.hasAccessToken(me)) {
			// With no stored token, the text and image path go to the OAuth activity, which is
			// started; nothing is posted here.
			Intent intent = new Intent(me, TwitterOAuthActivity.class);
			TwitterOAuthActivity.setShareData(shareText, shareImagePath);
			me.startActivity(intent);

		} else {
			onShowIndicator(shareIndicator);
			AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					boolean result = false;
					try {
						// get StatusUpdate object
						StatusUpdate status = new StatusUpdate(params[0]);
						// The image is attached only when the file exists.
						File file = new File(shareImagePath);
						if (file.exists()) {
							status.media(file);
						} else {
							status.media(null);
						}
						// update status
						Twitter twitter = TwitterUtils.getTwitterInstance(me);
						twitter.updateStatus(status);
						result = true;

					} catch (TwitterException e) {
						e.printStackTrace();
						result = false;
					}
					// Only a TwitterException is caught, and it turns into a false result.
					return result;

				}

				@Override
				protected void onPostExecute(Boolean result) {
					onHideIndicator();
					// cbShare(0) and the success toast happen only when updateStatus returned
					// normally.
					if (result) {
						cbShare(0);
						AppActivity.showToast("ツイート完了");
					} else {
						AppActivity.showToast("ツイート失敗");
					}

				}
			};
			task.execute(shareText);
		}
	}

	public static void showToast(String text) {
		// The text is kept in toastMsg, which the runnable reads when it runs on the UI thread.
		me.toastMsg = text;
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(me, me.toastMsg, Toast.LENGTH_SHORT).show();
			}

		});
	}

	private String toastMsg;

	/**
	 * Edit text
	 */
	public static void setTextFieldVisible(final boolean visible) {
		// Does nothing until initTextField has created the layout on the UI thread.
		if (me.mLayout != null) {
			me.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (visible) {
						me.mLayout.setVisibility(View.VISIBLE);
					} else {
						me.mLayout.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	public static String getTextFieldString() {
		// Returns the overlay field's current text.
		return me.mShareTextField.getText().toString();
	}

	public static void setTextFieldString(final String text) {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				me.mShareTextField.setText(text);
			}
		});
	}

	public static void deleteKeyboard() {
		if (me.mShareTextField != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) me
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					me.mShareTextField.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// Places the field with left and top margins x and y and size w by h, each cast to int, so
	// 10.7 becomes 10. Done or Next hides the layout, and returning false keeps the default editor
	// handling.
	private static void setupTxtBox(EditText text, float x, float y, float w,
			float h) {
		if (me.mLayout != null) {
			RelativeLayout.LayoutParams editParam = new RelativeLayout.LayoutParams(
					(int) w, (int) h);
			editParam.setMargins((int) x, (int) y, 0, 0);
			me.mLayout.addView(text, editParam);
			text.setBackgroundColor(Color.TRANSPARENT);
			text.setGravity(Gravity.TOP | Gravity.LEFT);
			text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					switch (actionId & EditorInfo.IME_MASK_ACTION) {
					case EditorInfo.IME_ACTION_DONE:
					case EditorInfo.IME_ACTION_NEXT:
						me.mLayout.setVisibility(View.INVISIBLE);
						break;

					default:
						break;
					}
					return false;
				}
			});

		}
	}

	public static void initTextField(final float x, final float y,
			final float w, final float h, final String hint) {
		// The field is created only once; later calls are ignored even if they pass a different
		// position or hint.
		if (me.mShareTextField == null) {
			me.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// create layout
					me.mLayout = new RelativeLayout(me);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The wrap-content layout is added above the game view.
					me.addContentView(me.mLayout, param);

					// create edit
					me.mShareTextField = new EditText(me);
					me.mShareTextField.setTextSize(14);
					setupTxtBox(me.mShareTextField, x, y, w, h);
					me.mShareTextField.setHint(hint);

					// A touch-down on the layout hides the keyboard; returning false lets the
					// touch continue.
					me.mLayout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent e) {
							if (me.mLayout != null) {
								if (e.getAction() == MotionEvent.ACTION_DOWN) {
									InputMethodManager inputMethodManager = (InputMethodManager) me
											.getSystemService(Context.INPUT_METHOD_SERVICE);

									inputMethodManager
											.hideSoftInputFromWindow(
													me.mShareTextField
															.getWindowToken(),
													InputMethodManager.HIDE_NOT_ALWAYS);
								}
							}
							return false;
						}
					});

					// Starts hidden until setTextFieldVisible(true) is called.
					me.mLayout.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	// Returns the version name, or "" if the package lookup fails.
	private static String getVerString() {
		PackageManager pm = me.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(me.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private AlertDialog.Builder mAlertDialogBuilder;

	// Relaunches this activity with its current intent; the zero transitions and
	// FLAG_ACTIVITY_NO_ANIMATION remove the animations around finish and start.
	public void executeRestartApp() {

		Intent intent = getIntent();

		overridePendingTransition(0, 0);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		finish();

		overridePendingTransition(0, 0);

		startActivity(intent);
	}

	public static void restartApp() {
		me.executeRestartApp();
	}

	// Sends each owned level as a string, such as "2", to expansionRestore; an empty list sends
	// nothing.
	public static void restorePurchase() {
		List<Integer> levels = me.mPurchasedExpansionLevels;
		for (int i = 0; i < levels.size(); i++) {
			expansionRestore(String.valueOf(levels.get(i)));
		}

	}

	private boolean loginedGoogleAcount() {
		AccountManager manager = AccountManager.get(me);
		// True when at least one account of type com.google exists.
		Account[] accounts = manager.getAccountsByType("com.google");
		return accounts.length > 0;
	}

	public static void onLaunchBrowser(String url) {
		// Opens the URL in whatever app handles ACTION_VIEW.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		me.startActivity(i);
	}

	/*
	 * Show messageText
	 */

	public static void showMsg(String text) {
		// The builder is stored on the instance and shown on the UI thread; the OK button only
		// closes the dialog.
		me.mAlertDialogBuilder = new AlertDialog.Builder(me);
		me.mAlertDialogBuilder.setMessage(text);
		me.mAlertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				me.mAlertDialogBuilder.create().show();
			}
		});
	}
	/*********************************
	 * Banner広告設定
	 * 
	 *********************************/
	private boolean isInstl = false;
	private boolean isBanner = false;//判断加载广告是否存在
	private AdViewStream adStream;
	private AdInstlManager adInstlManager;
	 private void showBanner() {
		 if (!isBanner ) {
	        // The banner is pinned bottom-centre, wrapped to its content, above the game view.
	        adStream = new AdViewStream(this, "YOUR_ADVIEW_SDK_KEY");
	        adStream.setAdViewInterface(this);
	        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
	        layout.gravity = Gravity.BOTTOM | Gravity.CENTER;
	        addContentView(adStream, layout);
	        isBanner = true;
		}
	}
	/*********************************
	 * 插入方式
	 * 
	 *********************************/
	private void showInit() {
		if (!isInstl) {
			// isInstl stays true until onAdDismiss, so later calls make no new request.
			adInstlManager.requestAndshow();
			isInstl = true;
		}
	}
	
	/*********************************
	 * 广告初始化设置
	 * 
	 *********************************/
	
	public void KTinit(){
		// Sets the analytics key and channel with encrypted reporting, then configures
		// interstitial and banner options, then checks the signing certificate.
		AnalyticsConfig.setAppkey("YOUR_UMENG_APP_KEY");
		AnalyticsConfig.setChannel("咱家的小海豹");
		AnalyticsConfig.enableEncrypt(true);
		
		/**********插屏广告设置******/
			/**
		     * 设置插屏广告的展示模式
		     * CANCLOSED：可关闭
		     */
		AdViewTargeting.setInstlSwitcherMode(AdViewTargeting.InstlSwitcher.CANCLOSED);
		//开启插屏广告
		adInstlManager = new AdInstlManager(this, "YOUR_ADVIEW_SDK_KEY");
	    adInstlManager.setAdViewInterface(this);
	    // Requests the first interstitial during creation; isInstl then blocks the onStop request
	    // until onAdDismiss.
	    showInit();//插入广告出现前加载
		/**********Banner广告设置******/
	    
	    /**
	     * 设置是否在使用中打开请求html5广告。
	     * Html5Switcher.SUPPORT 请求
	     * Html5Switcher.NOSUPPORT 不请求(default)
	     */
	    AdViewTargeting.setHtml5Switcher(this, AdViewTargeting.Html5Switcher.SUPPORT);
	    
	    /**
	     * 设置admob所展示广告的尺寸
	     * Admob.BANNER(320x50)
	     * Admob.IAB_MRECT(300x250)
	     * Admob.IAB_BANNER(468x60)
	     * Admob.IAB_LEADERBOARD(728x90)
	     */
	    AdViewTargeting.setAdMobSize(AdViewTargeting.AdMobSize.BANNER);
	    
	    /**
	     * 设置广告 Banner 为可关闭
	     */
	    AdViewTargeting.setBannerSwitcherMode(AdViewTargeting.BannerSwitcher.CANCLOSED);
	    
	    /****++++++开始进行安全验证++++++****/
	    //包名
	    String packageName=this.getPackageName();
	    //读取appsign
	    String sBuilder="" ;
		try {
			// Takes the first signing certificate as a character string and compares its hashCode
			// with a fixed value; a mismatch, or a failed package lookup, ends the process with
			// System.exit(0).
			PackageInfo packageInfo=getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] sigs = packageInfo.signatures;
			sBuilder=sigs[0].toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			 System.exit(0);
			 return;
		}
		//签名哈希不匹配时强制退出
		if(sBuilder.hashCode()!=-773051704){
			System.exit(0);
		}
		/****结束进行安全验证****/
		
	}
	
	/***********
	 * 广告回调函数
	 ***********/
	//广告右关闭按钮
	@Override
	public void onAdDismiss() {
	// Clears the flag so the next onStop requests another interstitial.
	isInstl = false;//恢复原位
	}
	//点击广告
	@Override
	public void onClickAd() {
	}
	//关闭广告
	@Override
	public void onClosedAd() {
		//每5分钟再打开广告
		adStream.setClosed(true);
		// Clearing isBanner lets the timer's showBanner add a new banner after 1000 * 60 * 5 =
		// 300000 ms, which is five minutes; the one-second ticks do nothing.
		isBanner = false;
		CountDownTimer timer = new CountDownTimer(1000 * 60 * 5, 1000) {
		        public void onTick(long millisUntilFinished) {
		        }

		        public void onFinish() {
		        	showBanner();
		        }
		    };
		    timer.start();
	}
	//显示广告
	@Override
	public void onDisplayAd() {
	}
	//广告加载成功
	@Override
	public void onReceivedAd(int adType, View adView) {
		//广告类型；广告视图
	}
	//广告加载失败
	@Override
	public void onReceivedAdFailed(String message) {
	}

}
