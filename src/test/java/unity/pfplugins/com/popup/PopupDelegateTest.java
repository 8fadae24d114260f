/*
 * Checks that the message popup can be closed only by its OK button, and that the OK press reaches
 * Unity as a message.
 */
package unity.pfplugins.com.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PopupDelegateTest {
    @Test
    public void onlyOkClosesThePopupAndTellsTheListener() {
        Robolectric.buildActivity(PopupDelegate.class).setup();
        PopupDelegate.ShowMessagePopup("Title", "Message", "OK");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        // Not being cancelable is why the Back key below must leave the dialog open.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full Back press needs both the down and the up event; the up event is the one that
        // would dismiss a cancelable dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The Unity stand-in writes each message it is handed to the log.
        assertEquals("PopupListiner.OnClick(OkBtn)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
    }
}
