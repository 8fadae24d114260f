/*
 * Handles a tap on a notification: if the intent carries enableLog, it records an open for its id,
 * then starts the app's launcher activity and finishes itself at once.
 */
package unity.pfplugins.com.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 通知をタップしたときに開かれます
 * enableLogが有効な場合は開封ログを記録し、ゲームを起動して閉じます
 */
public class NotificationContent extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("enableLog", false)) {
            // An intent without an id extra is logged under 0, as open_0.
            NotificationLog.logOpen(this, intent.getIntExtra("id", 0));
        }
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }
}
