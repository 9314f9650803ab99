package tun.app.som.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Alerts shared by several screens.
 */
public class SoMDialog {

    /**
     * Shows the message with a single button, labelled button, that closes the alert.
     */
    public static void dialogErrorConnection(Activity activity, String message, String button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
