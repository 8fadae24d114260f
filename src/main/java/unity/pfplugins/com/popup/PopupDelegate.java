/*
 * Shows a modal message dialog on the current Unity activity and reports the OK press back to
 * Unity. The dialog can only be closed through its button, because key events are swallowed and
 * cancelling is turned off.
 */
package unity.pfplugins.com.popup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class PopupDelegate extends UnityPlayerActivity {
    /**
     * Name of the Unity GameObject that UnitySendMessage targets, so it must match that object's
     * name in the scene exactly.
     */
    public static final String UNITY_LISTINER = "PopupListiner";

    /**
     * Returning true marks every key, Back included, as handled, so no key ever reaches the
     * dialog's default dismissal.
     */
    private static DialogInterface.OnKeyListener KeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            //Consume all key events
            return true;
        }
    };

    @SuppressLint("InlinedApi")
    private static int GetDialogStyle()
    {
        // Uses the Material light dialog theme from API 21 and Holo before it, since Material
        // themes are not available on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return android.R.style.Theme_Material_Light_Dialog;
        }
        return android.R.style.Theme_Holo_Dialog;
    }

    public static void ShowMessagePopup(String title,String message,String okBtnText)
    {
        AlertDialog.Builder alert=new AlertDialog.Builder
                (new ContextThemeWrapper(UnityPlayer.currentActivity,GetDialogStyle()));
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(okBtnText,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog,int which){
                // Calls OnClick on that GameObject with the argument OkBtn.
                UnityPlayer.UnitySendMessage(UNITY_LISTINER, "OnClick", "OkBtn");
            }
        });
        alert.setOnKeyListener(KeyListener);
        alert.setCancelable(false);
        alert.show();
    }
}
