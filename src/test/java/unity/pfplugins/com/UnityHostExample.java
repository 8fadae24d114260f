/*
 * Walks one scenario from launch to cancel in a single test, printing what it finds instead of
 * asserting, so it fails only on an exception. Each step feeds the next: the activity built first
 * is the context and host for NotificationCenter, the icon ids found in step 5 go into the intents
 * scheduled in step 6, one of those alarms fires in step 7, and notification 1 shown there is
 * tapped in step 8. Robolectric records started activities rather than running them, so the test
 * takes each one from ShadowApplication and builds NotificationContent itself.
 */
package unity.pfplugins.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import unity.pfplugins.com.notification.NotificationCenter;
import unity.pfplugins.com.notification.NotificationContent;
import unity.pfplugins.com.popup.PopupDelegate;

/**
 * The start: does the Unity game's part under Robolectric, step by step, printing what the
 * Android side holds after each. Run it with `mvn -B -q test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // 1. The game starts its main activity from the launcher.
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is the one NotificationContent starts later, so step 8 can show the
        // same activity coming back.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so whatever onCreate assigns is in place before
        // step 1 prints.
        Activity activity = Robolectric.buildActivity(PopupDelegate.class, launch).setup().get();
        print(1, "launched; UnityPlayer.currentActivity = " + UnityPlayer.currentActivity);

        // 2. A script shows a message popup and the player presses OK.
        PopupDelegate.ShowMessagePopup("Welcome back", "Your daily bonus is ready.", "OK");
        // getLatestDialog returns a plain Dialog, so the cast is needed to reach the OK button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is queued on the main looper; without idling, the UnityPlayer log would
        // still be empty and get(0) would throw.
        idle();
        print(2, "dialog title '" + shadowOf(dialog).getTitle() + "'; Unity received "
                + ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);

        // 3. to 5. The notification set-up a script makes.
        NotificationCenter center = NotificationCenter.InitializeImpl(activity, activity);
        print(3, "InitializeImpl gave " + center.getClass().getSimpleName());
        // The vibration pattern goes in as int[] and comes back from the channel as long[], which
        // Arrays.toString prints.
        center.RegisterChannel("daily", "Daily rewards", NotificationManager.IMPORTANCE_DEFAULT,
                true, true, new int[] {0, 250, 250, 250});
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            print(4, "channel " + channel.getId() + " '" + channel.getName() + "' importance "
                    + channel.getImportance() + " lights " + channel.shouldShowLights()
                    + " vibration " + Arrays.toString(channel.getVibrationPattern()));
        }
        // A name with no drawable gives 0, as the third lookup in step 5 shows.
        int smallIcon = center.FindResourceIdByName("heart_w", activity, activity);
        int largeIcon = center.FindResourceIdByName("key", activity, activity);
        print(5, "heart_w = " + smallIcon + ", key = " + largeIcon + ", no_such_icon = "
                + center.FindResourceIdByName("no_such_icon", activity, activity));

        // 6. Two notifications, as a script builds them.
        for (int id = 1; id <= 2; id++) {
            // showInterval is in seconds: id 1 is due in 3600 s and id 2 in 7200 s, which is what
            // step 6 prints.
            Intent intent = new Intent(activity, NotificationCenter.class)
                    .putExtra("id", id).putExtra("channelId", "daily")
                    .putExtra("title", "Reward " + id).putExtra("textContent", "Come and collect it")
                    .putExtra("smallIcon", smallIcon).putExtra("largeIcon", largeIcon)
                    .putExtra("color", 0xffd02040).putExtra("showInterval", id * 3600)
                    .putExtra("enableLog", true);
            center.ScheduleNotification(intent);
        }
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // operation is the alarm's PendingIntent; its saved intent carries the id, and -1
            // marks one without an id. The millisecond gap is divided by 1000.0 and rounded to
            // whole seconds.
            print(6, "alarm for id " + shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1)
                    + " in " + Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
        }

        // 7. The first alarm goes off: the alarm manager drops it and sends its PendingIntent.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Delivers the broadcast the fired alarm sent, so the notification is posted before it is
        // listed.
        idle();
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            print(7, "shown: '" + shown.extras.getString(Notification.EXTRA_TITLE) + "' '"
                    + shown.extras.getString(Notification.EXTRA_TEXT) + "' on channel "
                    + shown.getChannelId() + "; log " + log(activity));
        }

        // 8. The player taps it; the system starts the activity it names.
        shadowOf(manager).getNotification(1).contentIntent.send();
        idle();
        Intent tap = shadowOf(activity.getApplication()).getNextStartedActivity();
        print(8, "started " + tap.getComponent().getClassName());
        // Running NotificationContent by hand logs open_1 and records the launcher start, which
        // the next line takes.
        Robolectric.buildActivity(NotificationContent.class, tap).setup();
        print(8, "started " + shadowOf(activity.getApplication()).getNextStartedActivity()
                .getComponent().getClassName() + "; log " + log(activity));

        // 9. and 10. Cancelling.
        center.CancelPendingNotification(2);
        print(9, "alarms left: " + alarms.getScheduledAlarms().size());
        // This also clears the send and open log, so the last print shows an empty key list.
        center.CancelDisplayedNotifications();
        print(10, "notifications left: " + shadowOf(manager).size() + "; log " + log(activity));
    }

    private static String log(Context context) {
        // Only the keys are printed, since their values are times that change on every run.
        return context.getSharedPreferences("PFNotificationLog", Context.MODE_PRIVATE).getAll().keySet().toString();
    }

    private static void idle() {
        // Runs everything queued on the main looper, which Robolectric otherwise leaves pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(int step, String line) {
        System.out.println(step + ". " + line);
    }
}
