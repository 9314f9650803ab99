// Stand-in for the Facebook SDK's FacebookCallback (the Facebook sign-in service can't be had here):
// the outcome of a sign-in, reported by LoginButton.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
