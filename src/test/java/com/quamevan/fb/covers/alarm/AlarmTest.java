/*
 * Follows the reminder from device boot to the posted notification in one pass. A boot broadcast
 * must arm a repeating alarm whose pending broadcast targets AlarmReceiver. The test then hands
 * that saved intent to a receiver by hand, which must start AlarmService. Running that service's
 * start command must post exactly one notification that opens HomeActivity, after which the
 * service stops itself. Each stage reads the intent the previous stage recorded, so the steps must
 * run in this order.
 */
package com.quamevan.fb.covers.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quamevan.fb.covers.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /** J17: boot arms the 48-hour reminder; when it fires, AlarmService posts a reminder that opens HomeActivity. */
    @Test
    public void bootArmsReminderThatPostsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Sending the broadcast only queues it; idling the main looper delivers it to the
        // registered receivers before the alarm is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("boot set no alarm", alarm);
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The first trigger must fall about 24 hours ahead, which is 86,400,000 ms, give or take
        // 60,000 ms. The repeat interval below is 172,800,000 ms, which is 48 hours.
        assertEquals(System.currentTimeMillis() + 24 * 3600000L, alarm.getTriggerAtMs(), 60000);
        assertEquals(172800000L, alarm.getIntervalMs());
        ShadowPendingIntent fired = shadowOf(alarm.operation);
        assertTrue(fired.isBroadcastIntent());
        Intent broadcast = fired.getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

        // Calls onReceive directly with the alarm's saved intent in place of waiting for the alarm
        // to fire.
        new AlarmReceiver().onReceive(app, broadcast);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
        // getNextStartedService only records the request, so resolving it also shows that the
        // service is declared and could really start.
        assertNotNull("AlarmService not in the manifest", app.getPackageManager().resolveService(start, 0));

        // startCommand(0, 1) delivers the start with no flags and start id 1; the notification
        // must already be posted when it returns.
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("FB Covers", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(HomeActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        // The service must call stopSelf after posting the notification.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
