// Stand-in for the Facebook SDK's FacebookSdk (the Facebook sign-in service can't be had here).
// There is no SDK state to set up: sign-in state lives in AccessToken's current token.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // Nothing to start: no Facebook server is reached.
    }
}
