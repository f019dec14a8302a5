/*
 * Builds and posts a notification each time the alarm broadcast arrives, taking its id and text
 * from the intent extras. On API 26 and later it first registers the "local" channel, titled with
 * the app name, because builders there need a channel. Creating a channel that already exists does
 * not add a second one. The notification id also serves as the request code of the intent that
 * opens AppActivity.
 */
package jp.co.dalrenex.seadog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.midatec.R;

/**
 * Receives the alarm set by AppActivity.showLocalNotification and shows its message as a
 * notification under its notification_id; tapping it opens the app.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives id 0.
		int id = intent.getIntExtra("notification_id", 0);
		String title = context.getString(R.string.app_name);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("local", title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "local");
		} else {
			builder = new Notification.Builder(context);
		}
		// Using the id as the request code keeps one PendingIntent per notification;
		// FLAG_UPDATE_CURRENT refreshes an existing one instead of making a new one.
		PendingIntent open = PendingIntent.getActivity(context, id,
				new Intent(context, AppActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title)
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(open).setAutoCancel(true);
		// Posting with an id that is already on screen replaces that notification.
		manager.notify(id, builder.build());
	}
}
