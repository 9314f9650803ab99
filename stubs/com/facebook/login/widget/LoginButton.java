// Stand-in for the Facebook SDK's LoginButton (the Facebook sign-in service can't be had here).
// A plain button: a click reports onSuccess with the current access token when one is set
// (a run or a test sets it with AccessToken.setCurrentAccessToken), else onCancel.
package com.facebook.login.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        this.readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
