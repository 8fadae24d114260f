/*
 * Schedules local notifications through AlarmManager and shows them when the alarm broadcast comes
 * back to this receiver. ScheduleNotification wraps the caller's Intent in a broadcast
 * PendingIntent keyed by its id extra. The Intent's extras carry id, channelId, title,
 * textContent, icons, color, showInterval and enableLog. When the alarm fires, onReceive passes
 * that same Intent through ShowNotification and CreateNotificationContent, which post it under
 * that id. InitializeImpl returns the Oreo subclass on API 26 and up, where RegisterChannel must
 * create the channel before it is used. The context and activity fields are set only by the
 * two-argument constructor and are read only on the cancel path.
 */
package unity.pfplugins.com.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.Serializable;
import java.util.Calendar;

public class NotificationCenter extends BroadcastReceiver implements Serializable {
    public Context nContext;
    public Activity nActivity;

    /**
     * The system creates manifest-declared receivers through this no-argument constructor, which
     * leaves nContext and nActivity null, so onReceive relies only on the Context it is handed.
     */
    public NotificationCenter() {}

    public NotificationCenter(Context context, Activity activity){
        this.nContext = context;
        this.nActivity = activity;
    }

    /**
     * Targets this class explicitly so that, together with the request code, it can match the
     * PendingIntent created when scheduling, since PendingIntent matching ignores extras;
     * nActivity must already be set.
     */
    private Intent CreateInternalIntent() {
        return new Intent(nActivity, NotificationCenter.class);
    }

    /***
     * 通知を表示するための設定を済ませたNotification.Builderオブジェクトを作成します
     * Android O以降では引数のchannelIdと同じIDのチャンネルが登録されていることが前提です
     */
    private Notification.Builder CreateNotificationContent(Intent intent, Context context){
        // The id also serves as the request code for the tap PendingIntent, so each notification
        // id keeps its own content intent, and FLAG_UPDATE_CURRENT refreshes its extras when an id
        // is reused.
        int id = intent.getIntExtra("id", 0);
        String channelId = intent.getStringExtra("channelId");
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("textContent");
        int smallicon = intent.getIntExtra("smallIcon", 0);
        int largeicon = intent.getIntExtra("largeIcon", 0);
        int color = intent.getIntExtra("color", 0);

        // Open the notification content intent
        Intent notificationContentIntent = new Intent(context, NotificationContent.class);
        notificationContentIntent.putExtra("enableLog", intent.getBooleanExtra("enableLog", false));
        notificationContentIntent.putExtra("id", id);
        PendingIntent pendingContentIntent = PendingIntent.getActivity(
                context,
                id,
                notificationContentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder ;
        // Before API 26 there are no channels and channelId goes unused; from 26 on, the channel
        // must already be registered through RegisterChannel.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            builder = new Notification.Builder(context);
        }else {
            builder = new Notification.Builder(context, channelId);
        }
        builder
                .setContentIntent(pendingContentIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallicon);

        // A value of 0 means no large icon was given, so decodeResource is skipped.
        if(largeicon != 0){
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeicon));
        }
        // setColor exists from API 21 and setColorized from API 26; a missing color extra yields
        // 0, which is fully transparent as an ARGB value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(color);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                builder.setColorized(true);
            }
        }
        return builder;
    }

    /**
     * Below API 26 the base class is returned, and its RegisterChannel does nothing.
     */
    public static NotificationCenter InitializeImpl(Context context, Activity activity){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return new NotificationCenter(context, activity);
        }else{
            return new NotificationCenterOreo(context, activity);
        }
    }


    /**
     * 現在のプラットフォームでチャンネルを登録する機能を持つメソッドです
     * APIレベル26未満の場合は登録する機能を持たないため、NotificationCenterOreoで継承してください
     */
    public void RegisterChannel(String channelId, String description, int importance, boolean enableLights, boolean enableVibration, int[] vibrationPattern){
    }

    /**
     * showIntervalの秒数後の日時を計算し、AlarmManagerに通知のアラームを設定します
     */
    public void ScheduleNotification(Intent intent) {
        // Example: a showInterval of 90 puts the alarm 90 seconds after the current wall-clock
        // time, and a missing extra gives 0, which is an alarm for right now.
        int delay = intent.getIntExtra("showInterval", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, delay);
        long futureInMillis = calendar.getTimeInMillis();
        AlarmManager alarmManager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Activity.ALARM_SERVICE);
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        int id = intent.getIntExtra("id", 0);
        // Scheduling again with the same id and an equal Intent returns the existing PendingIntent
        // with its extras replaced, so the new alarm replaces the old one instead of adding a
        // second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device; an
            // exception thrown here is discarded, leaving nothing scheduled and nothing logged.
            alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
            Log.i("PF NotificationCenter", "ScheduleNotification with id" + id);
        }catch (Exception e){

        }
    }

    /**
     * AlarmManagerにセットされているアラームをCancelするためのメソッドです
     */
    public void CancelPendingNotification(int requestCode){
        Intent src_intent = CreateInternalIntent();
        // The alarm is found by request code plus the Intent's component, action, data and
        // categories.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(nContext, requestCode, src_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(pendingIntent != null){
            Log.i("PF NotificationCenter", "CancelPendingNotification with id"+requestCode);

            AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Activity.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * resourceフォルダに配置されたファイルをIDに変換します
     * ファイル名の文字列を与えることでその値から取得します
     * 取得に失敗した場合は0を返します
     */
    public int FindResourceIdByName(String resourceName, Context context, Activity activity){
        // Looks in mipmap first and falls back to drawable, so a name present in both resolves to
        // the mipmap entry.
        if (resourceName == null){
            return 0;
        }
        int resId = 0;
        Resources resources = context.getResources();
        if(resources != null){
            resId = resources.getIdentifier(resourceName, "mipmap", activity.getPackageName());
            if(resId == 0){
                resId = resources.getIdentifier(resourceName, "drawable", activity.getPackageName());
            }
        }
        return resId;
    }

    /**
     * アプリに表示されている通知を全てキャンセルし、通知のログを消去します
     */
    public void CancelDisplayedNotifications(){
        NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, whether or not it was logged.
        manager.cancelAll();
        NotificationLog.clearLogs(UnityPlayer.currentActivity);
    }


    /**
     * Intentの内容から通知を作成して表示します
     * enableLogが有効な場合は送信ログを記録します
     */
    private void ShowNotification(Intent intent, Context context){
        Notification.Builder builder = CreateNotificationContent(intent, context);
        // The default here is -1 rather than 0, so an Intent without an id is dropped by the check
        // below instead of being posted as id 0.
        int id = intent.getIntExtra("id", -1);
        boolean enableLog = intent.getBooleanExtra("enableLog", false);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (id < 0) {
            return;
        }
        try {
            // Posting with an id that is already shown replaces that notification, and the send is
            // logged only after notify succeeds.
            notificationManager.notify(id, builder.build());
            if (enableLog) {
                NotificationLog.logSend(context, id);
            }
        }catch (IllegalArgumentException e){
            // A rejected notification produces only this warning, and no send log is written.
            Log.w("PF NotificationCenter","Can't ShowNotification with id"+id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs when the alarm set by ScheduleNotification delivers its Intent.
        ShowNotification(intent, context);
    }
}
