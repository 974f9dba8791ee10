package com.fennolor.linkeep.utils;

import android.app.Activity;

/**
 * Stand-in for the full-screen ad service, which is not rebuilt here: it shows no ad.
 */
public class InterstitialAds {
    public static void ShowAd(Activity activity) {
    }
}
