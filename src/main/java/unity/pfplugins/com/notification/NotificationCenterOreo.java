/*
 * Registers notification channels on API 26 and up, where every notification needs one.
 * InitializeImpl returns this class on those versions, and the inherited scheduling and display
 * code stays unchanged.
 */
package unity.pfplugins.com.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class NotificationCenterOreo extends NotificationCenterNougat {
    public NotificationCenterOreo(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    public void RegisterChannel(String channelId, String description, int importance, boolean enableLights, boolean enableVibration, int[] vibrationPattern) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
        // setVibrationPattern takes a long[], so each int is widened; for example, {0, 250, 250}
        // becomes {0L, 250L, 250L}. A null pattern throws here.
        long[] long_vibpattern = Arrays.stream(vibrationPattern).asLongStream().toArray();
        NotificationChannel channel = new NotificationChannel(channelId, description, importance);
        channel.enableLights(enableLights);
        channel.enableVibration(enableVibration);
        channel.setVibrationPattern(long_vibpattern);
        NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
