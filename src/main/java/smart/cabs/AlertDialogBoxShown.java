/*
 * Shows a blocking message dialog that only its OK button closes, and never throws to the caller.
 */
package smart.cabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

// Shows a modal message dialog with a title, a message and OK
public class AlertDialogBoxShown {

    public void messageBoxShown(String title, String message, Context mContext, String flag) {
        // A finishing activity can no longer show a window, so nothing is shown; other contexts go
        // straight to the builder.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        try {
            new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } catch (Exception e) {
            System.out.println("AlertDialogBoxShown " + e.toString());
        }
    }
}
