/*
 * Keeps send and open times in one private preference file. Each event writes its key with the
 * current time, so a repeat for the same id overwrites the earlier time.
 */
package unity.pfplugins.com.notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通知の送信ログと開封ログをSharedPreferencesに記録します
 * Each entry is send_<id> or open_<id>, holding the time of the event in milliseconds.
 */
public class NotificationLog {
    private static final String PREFERENCES_NAME = "PFNotificationLog";

    public static void logSend(Context context, int id) {
        log(context, "send_" + id);
    }

    public static void logOpen(Context context, int id) {
        log(context, "open_" + id);
    }

    public static void clearLogs(Context context) {
        // Removes every key at once, send and open alike, for all ids.
        getPreferences(context).edit().clear().apply();
    }

    private static void log(Context context, String key) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new key.
        getPreferences(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
