/*
 * Checks NotificationCenter through the path a game uses: schedule by intent, let the alarm fire,
 * show the notification, tap it, cancel. Every test starts from the same launched activity and the
 * registered "daily" channel. The show helper drives the alarm and broadcast path, and log reads
 * the file NotificationLog writes, so the tests can see which sends and opens were recorded.
 */
package unity.pfplugins.com.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Set;

import unity.pfplugins.com.popup.PopupDelegate;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    /**
     * Rebuilt before every test by startGame, so no alarms, notifications or log keys carry over
     * between tests.
     */
    private Activity activity;
    private NotificationCenter center;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    /** The game launches its main activity, initializes the plug-in and registers a channel. */
    @Before
    public void startGame() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(PopupDelegate.class, launch).setup().get();
        center = NotificationCenter.InitializeImpl(activity, activity);
        // The importance, lights flag and pattern given here are the values the first test reads
        // back from the channel.
        center.RegisterChannel("daily", "Daily rewards", NotificationManager.IMPORTANCE_HIGH, true, true, new int[] {0, 100, 200});
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Test
    public void initializeGivesTheOreoCenterThatRegistersChannels() {
        assertEquals(NotificationCenterOreo.class, center.getClass());
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("daily");
        assertEquals("Daily rewards", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        // The pattern is passed as int[] and stored by the channel as long[].
        assertArrayEquals(new long[] {0, 100, 200}, channel.getVibrationPattern());
    }

    @Test
    public void findResourceIdByNameFindsDrawablesAndGivesZeroOtherwise() {
        int id = center.FindResourceIdByName("heart_w", activity, activity);
        // Maps the id back to its entry name, proving the lookup found the drawable and not just
        // some nonzero id.
        assertEquals("heart_w", activity.getResources().getResourceEntryName(id));
        assertEquals(0, center.FindResourceIdByName(null, activity, activity));
        assertEquals(0, center.FindResourceIdByName("no_such_icon", activity, activity));
    }

    @Test
    public void scheduleSetsOneWakeUpAlarmPerIdAfterTheInterval() {
        long before = System.currentTimeMillis();
        // Scheduling id 7 twice must leave one alarm: the second call replaces the first rather
        // than adding another.
        center.ScheduleNotification(notification(7, false));
        center.ScheduleNotification(notification(7, false));
        long after = System.currentTimeMillis();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // showInterval is 60 seconds, so the trigger must lie 60000 ms after a time between before
        // and after, which allows for the clock moving during the calls.
        assertTrue(alarm.getTriggerAtMs() >= before + 60_000 && alarm.getTriggerAtMs() <= after + 60_000);
    }

    @Test
    public void firedAlarmShowsNotificationsWithAnIdAndLogsTheSendOnlyWithEnableLog() {
        Intent withoutId = notification(3, true);
        // Without an id the notification must not be shown; the count of 2 below proves it was
        // dropped.
        withoutId.removeExtra("id");
        show(notification(1, true), notification(2, false), withoutId);

        Notification shown = notifications.getNotification(1);
        assertEquals("Title 1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text 1", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("daily", shown.getChannelId());
        // Auto-cancel makes a tap dismiss the notification.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(2, notifications.size());
        // Only id 1 had enableLog, and id 3 never showed, so only send_1 is logged.
        assertEquals(Set.of("send_1"), log().getAll().keySet());
    }

    @Test
    public void tapOpensTheGameThroughNotificationContentAndLogsTheOpenOnlyWithEnableLog() throws Exception {
        show(notification(1, true), notification(2, false));
        ShadowApplication application = shadowOf(activity.getApplication());
        for (int id = 1; id <= 2; id++) {
            notifications.getNotification(id).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent tap = application.getNextStartedActivity();
            assertEquals(NotificationContent.class.getName(), tap.getComponent().getClassName());
            // isFinishing is true because NotificationContent calls finish in onCreate.
            assertTrue(Robolectric.buildActivity(NotificationContent.class, tap).setup().get().isFinishing());
            // The activity NotificationContent starts is the launcher one, PopupDelegate.
            assertEquals(PopupDelegate.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        }
        // Both taps pass through NotificationContent, but only id 1 had enableLog, so there is one
        // open key.
        assertEquals(Set.of("send_1", "open_1"), log().getAll().keySet());
    }

    @Test
    public void cancelPendingRemovesOnlyThatIdsAlarm() {
        center.ScheduleNotification(notification(1, false));
        center.ScheduleNotification(notification(2, false));
        center.CancelPendingNotification(1);

        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent left = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        // The saved intent of the remaining alarm shows that id 2 is the one that survived.
        assertEquals(2, left.getIntExtra("id", -1));
    }

    @Test
    public void cancelDisplayedRemovesEveryNotificationAndEmptiesTheLog() {
        show(notification(1, true), notification(2, true));
        center.CancelDisplayedNotifications();
        assertEquals(0, notifications.size());
        // An empty log proves CancelDisplayedNotifications also calls NotificationLog.clearLogs.
        assertTrue(log().getAll().isEmpty());
    }

    /** A notification as a game's script builds it, due in a minute. */
    private Intent notification(int id, boolean enableLog) {
        // The same drawable serves as small and large icon.
        int icon = center.FindResourceIdByName("heart_w", activity, activity);
        return new Intent(activity, NotificationCenter.class)
                .putExtra("id", id).putExtra("channelId", "daily")
                .putExtra("title", "Title " + id).putExtra("textContent", "Text " + id)
                .putExtra("smallIcon", icon).putExtra("largeIcon", icon)
                .putExtra("color", 0xffd02040).putExtra("showInterval", 60)
                .putExtra("enableLog", enableLog);
    }

    /** Schedules each notification and lets its alarm go off, the broadcast reaching the manifest receiver. */
    private void show(Intent... intents) {
        for (Intent intent : intents) {
            center.ScheduleNotification(intent);
        }
        // fireAlarm drops the alarm it fires, so the list shrinks and the loop ends once every
        // alarm has gone off.
        while (!alarms.getScheduledAlarms().isEmpty()) {
            alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        }
        // A single idle at the end delivers all the queued broadcasts, so every notification is
        // posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences log() {
        // The file name is spelled out because NotificationLog keeps its constant private.
        return activity.getSharedPreferences("PFNotificationLog", Context.MODE_PRIVATE);
    }
}
