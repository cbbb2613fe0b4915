/*
 * Checks the hourly reminder alarm under Robolectric. Scheduling through AlarmHelper registers a
 * repeating RTC wake-up alarm aimed at AlarmWakeReceiver. Firing that alarm posts notification 3,
 * whose tap opens MainActivity. Enabling BootReceiver lets a boot broadcast schedule the same
 * alarm again. Each test reads the alarm back from the shadow AlarmManager, so scheduling has to
 * happen before the peek.
 */
package com.melnemex.flashcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import com.melnemex.flashcall.notification.AlarmHelper;
import com.melnemex.flashcall.notification.AlarmWakeReceiver;
import com.melnemex.flashcall.notification.BootReceiver;
import com.melnemex.flashcall.ui.screen.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class HourlyNotificationTest extends AppTest {
  /**
   * One hour in milliseconds: both the expected repeat interval and the grid that the first
   * trigger is rounded up to.
   */
  private static final long HOUR = 3600000;

  @Test
  public void hourlyAlarmPostsNotificationThatOpensMain() throws Exception {
    // Read before scheduling; the expected first trigger below is derived from it.
    long now = System.currentTimeMillis();
    AlarmHelper.INSTANCE.launchRepeatingElapsedNotification(app());
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    assertEquals(HOUR, alarm.getIntervalMs());
    // The first ring is the next whole hour after now. With now = 5,400,000 (1.5 h), 5,400,000 /
    // 3,600,000 = 1, plus 1 gives 2, so 7,200,000. At an exact boundary such as 3,600,000 it is
    // also 7,200,000, a full hour later.
    assertEquals((now / HOUR + 1) * HOUR, alarm.getTriggerAtMs());
    // The alarm's PendingIntent names AlarmWakeReceiver explicitly; the shadow exposes the intent
    // it was built from.
    assertEquals(AlarmWakeReceiver.class.getName(),
        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

    // Firing delivers the broadcast, and idling the main looper runs the receiver, so the
    // notification exists before it is read.
    alarms.fireAlarm(alarm);
    shadowOf(Looper.getMainLooper()).idle();
    NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getNotification(3);
    assertEquals(R.layout.notification, notification.contentView.getLayoutId());
    // Sending the content intent only records the started activity on the application's shadow,
    // where it is read next.
    notification.contentIntent.send();
    Intent opened = shadowOf(app()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
  }

  @Test
  public void bootReceiverSchedulesAgainOnceEnabled() throws Exception {
    PackageManager pm = app().getPackageManager();
    ComponentName boot = new ComponentName(app(), BootReceiver.class);
    // MATCH_DISABLED_COMPONENTS is needed for getReceiverInfo to return a receiver that is
    // declared disabled; no runtime setting overrides that yet.
    assertFalse(pm.getReceiverInfo(boot, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(boot));
    AlarmHelper.INSTANCE.enableBootReceiver(app());
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    // Enabling alone schedules nothing; only the boot broadcast below does.
    assertNull(alarms.peekNextScheduledAlarm());
    // The implicit boot broadcast reaches the receiver now that its enabled setting is on, and
    // idling lets it run.
    app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(HOUR, alarm.getIntervalMs());
    assertEquals(AlarmWakeReceiver.class.getName(),
        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
  }
}
