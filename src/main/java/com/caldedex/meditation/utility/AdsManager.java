/*
 * Keeps one process-wide ads helper, built on the application context so the static field holds no
 * activity. Banners get a listener that hides them when loading fails, set before the request goes
 * out. Each showInterstitial call builds a new interstitial that shows itself from its loaded
 * callback, so nothing appears until it loads.
 */
package com.caldedex.meditation.utility;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Requests the banners and the interstitial of the screens. A banner that gets no ad is hidden;
 * the interstitial shows as soon as it has loaded.
 */
public class AdsManager {
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static AdsManager adsManager;
    private final Context context;
    private InterstitialAd interstitialAd;

    private AdsManager(Context context) {
        this.context = context;
    }

    public static AdsManager getInstance(Context context) {
        // The first call's application context is the one kept; contexts passed later are ignored.
        if (adsManager == null) {
            adsManager = new AdsManager(context.getApplicationContext());
        }
        return adsManager;
    }

    public void createAndShowBanner(final AdView adView) {
        // The listener is set before loadAd so a failure on the first request is not missed.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial() {
        // A new interstitial on every call; a failed load never reaches onAdLoaded, so nothing is
        // shown.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
