// Stand-in for the Google Mobile Ads interstitial, which no registry serves: a load succeeds with a
// blank ad while there is a network and fails without one, told to the listener later on the main
// thread; show shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener = new AdListener() {};
    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = online;
            if (online) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(2); // the network error's code
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Only clears loaded here; the real ad opens full screen and calls onAdOpened.
     */
    public void show() {
        loaded = false;
    }
}
