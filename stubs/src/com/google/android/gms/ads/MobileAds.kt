// Stand-in for the ad SDK (com.google.android.gms.ads), which no registry serves. Plain: no ad is
// ever fetched; every load answers "no fill" unless a test's own call sets serveAdsForTest, and
// then a served ad reports its impression and dismissal through the callbacks.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /** Set only by a test: loads then serve an ad instead of answering "no fill". */
    @JvmStatic
    var serveAdsForTest = false

    @JvmStatic
    fun initialize(context: Context) {
    }

    internal val noFill = LoadAdError(3, "No fill.")
}

open class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdRequest private constructor(val httpTimeoutMillis: Int) {
    class Builder {
        private var timeout = 0
        fun setHttpTimeoutMillis(millis: Int) = apply { timeout = millis }
        fun build() = AdRequest(timeout)
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdOpened() {}
}

abstract class FullScreenContentCallback {
    open fun onAdImpression() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** Base of the stand-in's full-screen ads: showing one reports an impression, then dismissal. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: android.app.Activity) {
        fullScreenContentCallback?.onAdImpression()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}
