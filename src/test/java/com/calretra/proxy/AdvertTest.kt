/*
 * Checks the advert rules through AdvertManager and Cache under Robolectric. The config helper
 * stores an advert config whose defaults allow everything; each test then changes one setting or
 * one stored timestamp and asserts what the allow methods answer. Instead of waiting for a time
 * window to pass, the tests write an older time straight into the shared preferences.
 * servedAdIsCountedAndReported goes through the server list screen to confirm that a shown ad is
 * counted and reported.
 */
package com.calretra.proxy

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calretra.proxy.activity.EasyServersActivity
import com.calretra.proxy.beans.AdvertConfig
import com.calretra.proxy.beans.AppConfig
import com.calretra.proxy.beans.NodesBean
import com.calretra.proxy.utility.AdvertManager
import com.calretra.proxy.utility.Cache
import com.calretra.proxy.utility.NodeManager
import com.calretra.proxy.utility.Tool
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdvertTest {

    @After
    fun noFill() {
        // servedAdIsCountedAndReported turns test ad serving on, so it is switched back off after
        // every test.
        MobileAds.serveAdsForTest = false
    }

    /**
     * Defaults: ads enabled, banner and app-open ads allowed, at most 15 shows within 10800
     * seconds, and no app-open ad on first install.
     */
    private fun config(
        enable: Int = 1, banner: Int = 1, maxCount: Int = 15, expire: Int = 10800,
        appOpen: Int = 1, firstInstall: Int = 0
    ) = Cache.advertConfig(
        AppConfig.Result.AdvertConfig(
            enable = enable, allowShowBannerAd = banner, maxAdShowCount = maxCount, maxAdShowCountExpire = expire,
            allowShowAppOpenAd = appOpen, showAppOpenAdFirstInstall = firstInstall
        )
    )

    @Test
    fun adsOffUnlessEnabledAndWithoutNewVersion() {
        // Before any config is stored, interstitials are refused.
        assertFalse(AdvertManager.allowLoadInterstitialAd())
        config(enable = 0)
        assertFalse(AdvertManager.allowLoadBannerAd())
        config(banner = 0)
        // Turning banners off leaves interstitials allowed, so the two are gated separately.
        assertTrue(AdvertManager.allowLoadInterstitialAd())
        assertFalse(AdvertManager.allowLoadBannerAd())
        // A pending app update turns interstitials off even when ads are enabled.
        Cache.appHasNewVersion(true)
        assertFalse(AdvertManager.allowLoadInterstitialAd())
    }

    @Test
    fun showCapHoldsWithinExpiryWindow() {
        // Cap of 2. One interstitial show still allows loading, and a banner show counts toward
        // the same cap and reaches it.
        config(maxCount = 2, expire = 3600)
        AdvertManager.interstitialAdShowInc()
        assertTrue(AdvertManager.allowLoadInterstitialAd())
        AdvertManager.bannerAdShowInc()
        assertFalse(AdvertManager.allowLoadInterstitialAd())
        // Moves the first recorded show 3601 seconds back, one second past the 3600-second window,
        // so it stops counting and the cap frees up.
        Cache.sharedPreferences().edit().putInt("ad_show_0", Tool.timestamp() - 3601).apply()
        assertTrue(AdvertManager.allowLoadInterstitialAd())
    }

    @Test
    fun appOpenIntervalAndFirstInstall() {
        config(firstInstall = 0)
        // The first check refuses and the next one allows; once a show is counted, checks refuse
        // again.
        assertFalse(AdvertManager.allowShowAppOpenAd())
        assertTrue(AdvertManager.allowShowAppOpenAd())
        AdvertManager.appOpenAdShowInc()
        assertFalse(AdvertManager.allowShowAppOpenAd())
        config(appOpen = 0)
        // Setting the last show time to 0 makes the interval long past, so the refusal that
        // follows comes from appOpen 0 alone.
        Cache.sharedPreferences().edit().putInt("LAST_APP_OPEN_SHOW_TIME", 0).apply()
        assertFalse(AdvertManager.allowShowAppOpenAd())
    }

    @Test
    fun appOpenOnFirstInstallWhenAllowed() {
        config(firstInstall = 1)
        // With firstInstall 1, the very first check already allows.
        assertTrue(AdvertManager.allowShowAppOpenAd())
    }

    @Test
    fun coolDownPerPlace() {
        // Each place name keeps its own time: marking vpnInterstitialAd active leaves
        // MainActivityInterstitialAd expired.
        assertTrue(AdvertManager.itemActiveIsExpire("vpnInterstitialAd"))
        AdvertManager.itemActive("vpnInterstitialAd")
        assertFalse(AdvertManager.itemActiveIsExpire("vpnInterstitialAd"))
        assertTrue(AdvertManager.itemActiveIsExpire("MainActivityInterstitialAd"))
        // A mark 46 seconds old counts as expired, so the cool-down is shorter than that.
        Cache.sharedPreferences().edit().putInt("vpnInterstitialAd", Tool.timestamp() - 46).apply()
        assertTrue(AdvertManager.itemActiveIsExpire("vpnInterstitialAd"))
    }

    @Test
    fun servedAdIsCountedAndReported() {
        val server = startServer()
        try {
            NodeManager.sync()
            // With a cap of 1, the interstitial shown on node selection uses it up, which the
            // later allowLoadInterstitialAd check confirms.
            config(maxCount = 1)
            MobileAds.serveAdsForTest = true
            val servers = Robolectric.buildActivity(EasyServersActivity::class.java).setup().get()
            // Row 1 holds the second synced node, whose ip the next asserts expect.
            servers.findViewById<RecyclerView>(R.id.rv_servers).getChildAt(1).performClick()
            assertEquals("Change VPN Node Success", ShadowToast.getTextOfLatestToast())
            assertEquals("127.0.0.2", NodeManager.selectNode()!!.info.ip)
            assertFalse(AdvertManager.itemActiveIsExpire("vpnInterstitialAd"))
            assertFalse(AdvertManager.allowLoadInterstitialAd())
            // reportShowAd sends with enqueue on a background thread, so the test polls until the
            // server has recorded the report.
            waitUntil { ApiServer.reports.any { it.startsWith("/api/report/ad") } }
            val report = ApiServer.reports.first { it.startsWith("/api/report/ad") }
            assertTrue(report, report.contains("\"adId\":\"${AdvertConfig.selectNodeButtonInsertAdId}\""))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun speedTextBranches() {
        val node = NodesBean.Result("", NodesBean.Result.Info(1, "Japan", "", "127.0.0.2", 10087, null))
        assertEquals("unknown delay", node.makeSpeedStr())
        node.speed = 0
        assertEquals("testing", node.makeSpeedStr())
        node.speed = -2
        assertEquals("timeout", node.makeSpeedStr())
        // A positive delay still reads as unknown until Cache records that a ping run has
        // happened.
        node.speed = 400
        assertEquals("unknown delay", node.makeSpeedStr())
        Cache.hasRunPingNode(true)
        assertEquals("60 ms", node.makeSpeedStr())
    }
}
