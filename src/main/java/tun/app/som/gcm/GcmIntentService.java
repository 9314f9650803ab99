/*
 * Handles each incoming push message on a worker thread, turning the customdata extra into a
 * SoNotif and routing it by which screen is active. Static flags on HomeActivity, ChatActivity and
 * AppMain choose the path. The notification goes as a broadcast to the home screen or to the chat
 * screen, as a broadcast plus a custom toast while the app runs, or otherwise as a system
 * notification that opens LoginActivity. For broadcasts, notifications are serialized back to JSON
 * extras. The receiver's wake lock is released after routing.
 */
package tun.app.som.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import tun.app.som.R;
import tun.app.som.activity.AppMain;
import tun.app.som.activity.ChatActivity;
import tun.app.som.activity.HomeActivity;
import tun.app.som.activity.LoginActivity;
import tun.app.som.model.SoNotif;
import tun.app.som.utils.Constants;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {


    /**
     * A fixed ID means each new system notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    public static final String TAG = "GCM SoMuslims";
    private NotificationManager mNotificationManager;

    /**
     * IntentService needs a name for its worker thread, and the no-argument constructor lets the
     * system create the service.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        Log.i(TAG, " Puuuuuushhh Received: ");
        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; only regular GCM
             * messages are handled.
             */

            String customdata = extras.getString("customdata");
            String message = extras.getString(Constants.EXTRA_MESSAGE);
            // Stays null when customdata is absent, and every routing branch below requires it, so
            // such a message is logged but not shown.
            SoNotif notif = null;
            if (customdata != null) {
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation().create();

                notif = gson.fromJson(customdata, SoNotif.class);
                // The separate message extra overwrites any message carried inside the customdata
                // JSON.
                if (message != null) {
                    notif.setMessage(message);
                }
            }
            // Other message types, such as send errors or deleted-message notices, get no handling
            // beyond the wake lock release.
            if (GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType) ) {
                // Forward to a foreground activity or show a toast while the app runs;
                // otherwise post a system notification.
                if ( notif != null && HomeActivity.mIsInForegroundMode) {
                    notifyHomeActivity(notif);
                } else if ( notif != null && ChatActivity.mChatActivityIsForeground) {
                    notifyChatActivity(notif);
                } else if ( notif != null &&  AppMain.IsAppLaunched ) {
                    notifyWithToast(notif);
                } else if ( notif != null && notif.getMessage() != null ) {
                    sendNotification(notif);
                }
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(SoNotif notif) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with no flags reuses the same PendingIntent for every notification, and
        // tapping it opens the login screen.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, LoginActivity.class), 0);

        // BigTextStyle shows the full message when the notification is expanded, while
        // setContentText gives the collapsed one-line text.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(notif.getMessage()))
                        .setContentText(notif.getMessage());


        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void notifyHomeActivity( SoNotif notif ) {

        // serializeNulls keeps empty fields as explicit nulls, so the receiver sees every @Expose
        // key.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        String jsonNotif = gson.toJson(notif);

        // The action string comes from a resource, so a receiver must register for that same
        // resource value to get the broadcast.
        Intent intent = new Intent(getString(R.string.gcm_receiver_action_name_home));
        intent.putExtra(Constants.INTENT_EXTRA_SO_MUSLIM_NOTIF, jsonNotif);
        sendBroadcast(intent);
    }

    private void notifyChatActivity( SoNotif notif ) {

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        String jsonNotif = gson.toJson(notif);

        Intent intent = new Intent(getString(R.string.gcm_receiver_action_name_chat));
        intent.putExtra(Constants.INTENT_EXTRA_SO_MUSLIM_NOTIF, jsonNotif);
        sendBroadcast(intent);
    }

    private void notifyWithToast(SoNotif notif) {
        // The chat broadcast goes out first, so any receiver registered for the chat action still
        // gets the notification alongside the toast.
        notifyChatActivity(notif);
        // onHandleIntent runs on a worker thread, so the toast view is built and shown on the main
        // looper through a Handler.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The view is inflated with a null parent because a toast view has no container,
                // so any layout params on the XML root are dropped.
                View toastRoot = inflater.inflate(R.layout.taost, null);
                TextView txtNotif = (TextView) toastRoot.findViewById(R.id.notif);
                txtNotif.setText(notif.getMessage());
                // MATCH notifications get a leading icon, and other types show text only.
                if( notif.getType() != null && notif.getType().equals("MATCH") ) {
                    txtNotif.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_new_match, 0, 0, 0);
                }
                Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                // TOP combined with FILL_HORIZONTAL pins the toast to the top edge across the full
                // width.
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
