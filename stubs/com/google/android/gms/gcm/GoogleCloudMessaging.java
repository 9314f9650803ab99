// Stand-in for Google Play services' GoogleCloudMessaging (a push service that can't be had here):
// no push server is reached. register hands back a registration id made from the app's package
// and the sender ids (the same app and senders always get the same id); getMessageType reads the
// type a delivered message carries.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_GCM = "gcm";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The message's "message_type" extra; a message without one is a plain GCM message.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_GCM;
    }

    public String register(String... senderIds) throws IOException {
        String key = mContext.getPackageName() + ":" + Arrays.toString(senderIds);
        return UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
