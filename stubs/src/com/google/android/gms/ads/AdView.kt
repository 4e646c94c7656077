// Stand-in for the ad SDK's banner view (see MobileAds.kt): an empty view that loads no ad.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null

    fun setAdSize(size: AdSize) {}

    fun loadAd(request: AdRequest) {
        if (MobileAds.serveAdsForTest) {
            adListener?.onAdLoaded()
            adListener?.onAdImpression()
        } else {
            adListener?.onAdFailedToLoad(MobileAds.noFill)
        }
    }

    fun destroy() {
        adListener = null
    }
}
