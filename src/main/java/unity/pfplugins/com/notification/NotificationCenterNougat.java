/*
 * Adds nothing to NotificationCenter; it sits between the base class and the Oreo subclass.
 */
package unity.pfplugins.com.notification;

import android.app.Activity;
import android.content.Context;

public class NotificationCenterNougat extends NotificationCenter {
    public NotificationCenterNougat(Context context, Activity activity) {
        super(context, activity);
    }
}
