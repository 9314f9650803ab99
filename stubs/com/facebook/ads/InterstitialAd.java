// Stand-in for the Facebook Audience Network's InterstitialAd (an ad service that can't be had
// here). No ad network is reached: loadAd reports onAdLoaded on the main thread, and show opens a
// plain dialog saying it is an ad placeholder (onInterstitialDisplayed), whose dismissal reports
// onInterstitialDismissed.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage("Ad placeholder (" + placementId + ")")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        adListener.onInterstitialDismissed(InterstitialAd.this);
                    }
                })
                .show();
        adListener.onInterstitialDisplayed(this);
    }
}
