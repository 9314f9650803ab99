// Stand-in for the Facebook Audience Network's InterstitialAdListener (an ad service that can't be
// had here): what InterstitialAd reports.
package com.facebook.ads;

public interface InterstitialAdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
