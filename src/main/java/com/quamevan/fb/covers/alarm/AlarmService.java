/*
 * Turns one start request into a single notification that opens HomeActivity, then stops the
 * service. onStartCommand calls showNotification and swallows any failure, so stopSelf always runs
 * afterwards. showNotification creates the channel on newer systems, builds a tap intent and posts
 * under a fixed id.
 */
package com.quamevan.fb.covers.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.quamevan.fb.covers.HomeActivity;
import com.quamevan.fb.covers.R;

/**
 * Started by AlarmReceiver when the reminder alarm fires: posts one notification that opens
 * HomeActivity, then stops itself.
 */
public class AlarmService extends Service {
	static final String CHANNEL_ID = "reminder";
	/**
	 * With a fixed id, each new reminder replaces the one still showing instead of adding another.
	 */
	static final int NOTIFICATION_ID = 1001;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only works through start requests.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			showNotification(this);
		} catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
		stopSelf();
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// redeliver anything.
		return START_NOT_STICKY;
	}

	static void showNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null)
			return;

		// API 26+ drops notifications posted without a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			// Creating a channel whose id already exists is allowed, so this runs on every
			// reminder.
			manager.createNotificationChannel(channel);
		}

		Intent open = new Intent(context, HomeActivity.class);
		// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses a
		// running HomeActivity and drops the screens above it.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		// API 31+ requires the mutability to be stated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			piFlags |= PendingIntent.FLAG_IMMUTABLE;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every call.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, piFlags);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.alarm_reminder_text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
