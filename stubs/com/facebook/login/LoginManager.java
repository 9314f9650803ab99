// Stand-in for the Facebook SDK's LoginManager (the Facebook sign-in service can't be had here):
// logging out clears the current access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
