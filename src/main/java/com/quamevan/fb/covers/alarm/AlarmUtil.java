/*
 * Schedules the wall-clock repeating alarm that sends an action-less broadcast to AlarmReceiver,
 * which then starts AlarmService.
 */
package com.quamevan.fb.covers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmUtil{
	
	public static void setAutoAlarm(Context context) {
		try {
			AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
			
			// The first trigger is 24 hours from now; RTC alarms do not wake a sleeping device and
			// fire when it next wakes.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.HOUR,24);
			
			alarmMgr.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), getInterval(), pi);
		} catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
	}
	
	private static int getInterval() {
		// repeat every 48 hours
		return 24 * 60 * 60 * 1000 * 2;
	}
	
}
