// Stand-in for the ad SDK's app-open ad (see ../MobileAds.kt).
package com.google.android.gms.ads.appopen

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class AppOpenAd private constructor(val adUnitId: String) : FullScreenAd() {
    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(adError: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback) {
            // Answers within this call; the real SDK answers later, after loading over the
            // network.
            if (MobileAds.serveAdsForTest) callback.onAdLoaded(AppOpenAd(adUnitId))
            else callback.onAdFailedToLoad(MobileAds.noFill)
        }
    }
}
