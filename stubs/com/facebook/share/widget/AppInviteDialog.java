// Stand-in for the Facebook SDK's AppInviteDialog (the Facebook social service can't be had here):
// no invite is sent; a plain dialog shows the invite's app link.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        new AlertDialog.Builder(activity)
                .setTitle("Invite")
                .setMessage(content.getApplinkUrl())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
