package com.fennolor.linkeep;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the native and banner ad loader, which is not rebuilt here: it leaves the ad
 * containers empty.
 */
public class loadFbNativeAd {
    public loadFbNativeAd(Activity activity, LinearLayout nativeAdContainer, LinearLayout bannerLayout,
                          FrameLayout adContainer, ImageView banner) {
    }
}
