// Stand-in for the Facebook SDK's CallbackManager (the Facebook sign-in service can't be had here).
// No sign-in screen is started, so no activity result ever belongs to it: LoginButton reports
// to its callback directly when clicked.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No Facebook sign-in activity exists whose result could arrive here.
    }
}
