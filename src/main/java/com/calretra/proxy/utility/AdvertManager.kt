/*
 * Decides whether ads may load and records each ad shown, using timestamps kept in shared
 * preferences and limits from the cached advert config. The banner, native and interstitial checks
 * all pass through allowLoadAd. It refuses when a new app version is flagged, when ads are
 * disabled, or when the recently stamped show slots already reach maxAdShowCount. Each *ShowInc
 * call reports the ad id when one is given and stamps one slot, so a count rises only through
 * those calls. App-open ads are judged separately, by a minimum interval and a first-install rule.
 */
package com.calretra.proxy.utility

import android.util.Log

object AdvertManager {

	/**
	 * 限制广告展示数量
	 *
	 * @return
	 */
	@Throws
	private fun allowLoadAd(): Boolean {
		if(Cache.appHasNewVersion()) return false

		val advertConfig = Cache.advertConfig()

		return if (advertConfig.enable == 1) {
			// Allowed while fewer slots are fresh than the limit. For example, with a limit of 3
			// and two slots stamped inside the expire window, 2 < 3 passes.
			adShowCount() < advertConfig.maxAdShowCount!!
		} else {
			false
		}
	}

	/**
	 * 广告展示数量+1
	 *
	 * @return
	 */
	private fun adShowInc(adId: String? = null): Boolean {
		adId?.let {
			Api.reportShowAd(adId = adId)
		}
		val currTimestamp = Tool.timestamp()
		val advertConfig = Cache.advertConfig()
		// Slots ad_show_0 to ad_show_(max-1) act as a small pool of timestamps, and the first slot
		// older than the expire window is restamped with now. A slot never written reads 0, so it
		// counts as free. If every slot is fresh, nothing is stored and the call returns false.
		for (i in 0 until advertConfig.maxAdShowCount!!) {
			val elapsed = currTimestamp - Cache.sharedPreferences().getInt("ad_show_${i}", 0)
			if (elapsed > advertConfig.maxAdShowCountExpire!!) {
				Cache.sharedPreferences().edit().putInt("ad_show_${i}", currTimestamp).apply()
				return true
			}
		}
		return false
	}

	@Throws
	private fun adShowCount(): Int {
		val currTimestamp = Tool.timestamp()
		val advertConfig = Cache.advertConfig()
		var adShowCount = 0;
		for (i in 0 until advertConfig.maxAdShowCount!!) {
			val elapsed = currTimestamp - Cache.sharedPreferences().getInt("ad_show_${i}", 0)
			// A slot is counted only if it was stamped less than maxAdShowCountExpire timestamp
			// units ago, so old slots drop out of the count without being cleared.
			if (elapsed < advertConfig.maxAdShowCountExpire!!) {
				adShowCount++
			}
		}
		return adShowCount
	}

	fun allowShowAppOpenAd(): Boolean {
		val advertConfig = Cache.advertConfig()

		// This check does not go through allowLoadAd, so it ignores the show-count limit and the
		// new-version flag.
		if (advertConfig.allowShowAppOpenAd == 1) {
			// 距上次展示未超过间隔则不展示。
			val lastShowTime = Cache.sharedPreferences().getInt("LAST_APP_OPEN_SHOW_TIME", 0) // 上次展示时间
			val interval = advertConfig.showAppOpenInterval
			val diff = Tool.timestamp() - lastShowTime

			if (diff < interval!!) {
				return false
			}
			// 首次安装 是否展示
			if (Cache.sharedPreferences().getBoolean("isFirstOpen", true)) {
				val preferences = Cache.sharedPreferences().edit()
				preferences.putBoolean("isFirstOpen", false)
				preferences.apply()

				return advertConfig.showAppOpenAdFirstInstall == 1
			}
			Log.d("isFirstOpen", "false")
			return true

		}
		return false
	}

	fun appOpenAdShowInc(adId: String? = null) {
		val preferences = Cache.sharedPreferences().edit()
		preferences.putInt(
			"LAST_APP_OPEN_SHOW_TIME",
			Tool.timestamp()
		) // 最后展示时间限制。
		preferences.apply()

		// An app-open show also stamps a shared slot, which reduces the quota left for banner,
		// native and interstitial ads.
		adShowInc(adId)
	}

	@Throws
	fun allowLoadBannerAd(): Boolean {
		val preAllow: Boolean = allowLoadAd()
		val advertConfig = Cache.advertConfig()

		return preAllow && advertConfig.allowShowBannerAd == 1
	}

	fun bannerAdShowInc(adId: String? = null) {
		adShowInc(adId)
	}

	@Throws
	fun allowLoadNativeAd(): Boolean {
		val preAllow: Boolean = allowLoadAd()
		val advertConfig = Cache.advertConfig()
		return preAllow && advertConfig.allowShowNativeAd == 1
	}

	fun nativeAdShowInc(adId: String? = null) {
		adShowInc(adId)
	}

	@Throws
	fun allowLoadInterstitialAd(): Boolean {
		val preAllow: Boolean = allowLoadAd()
		val advertConfig = Cache.advertConfig()
		return preAllow && advertConfig.allowShowInterstitialAd == 1
	}

	fun interstitialAdShowInc(adId: String? = null) {
		adShowInc(adId)
	}

	fun itemActive(item: String) {
		Cache.sharedPreferences().edit().putInt(item, Tool.timestamp()).apply()
	}

	fun itemActiveIsExpire(item: String, expire: Int? = null): Boolean {
		// The result is expired once more than expireTime timestamp units (45 by default) have
		// passed since itemActive. An item never activated reads 0, so it is expired as soon as
		// the current timestamp exceeds expireTime.
		val expireTime = expire ?: 45
		val lastActiveTime = Cache.sharedPreferences().getInt(item, 0)
		val interval = Tool.timestamp() - lastActiveTime
		return interval > expireTime
	}
}
