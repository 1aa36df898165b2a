// Stand-in for the Google Mobile Ads SDK (not served here): what an ad's loading tells its owner.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
