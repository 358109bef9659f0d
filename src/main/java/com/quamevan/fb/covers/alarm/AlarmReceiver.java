/*
 * Handles two broadcasts: an action-less one, as sent by the repeating alarm from AlarmUtil,
 * starts AlarmService, and BOOT_COMPLETED re-arms that alarm, since alarms are cleared on reboot.
 */
package com.quamevan.fb.covers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "BANANEALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action == null) {
				Intent service = new Intent(context, AlarmService.class);
				context.startService(service);
			} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				AlarmUtil.setAutoAlarm(context);
			}
		} catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
	}

}
