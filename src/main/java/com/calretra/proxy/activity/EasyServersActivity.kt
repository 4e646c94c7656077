/*
 * Server list screen. The adapter is filled from NodeManager's node list, and tapping a row stores
 * that node as selected, then may show an interstitial ad before returning to EasyMainActivity.
 * The loading view doubles as a busy flag: while it is visible, taps, the back icon and the back
 * key are ignored, so only one selection is handled at a time. Every exit path starts
 * EasyMainActivity and finishes this screen.
 */
package com.calretra.proxy.activity

import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.calretra.proxy.adapter.ServerAdapter
import com.calretra.proxy.beans.AdvertConfig
import com.calretra.proxy.databinding.ActivityEasyServersBinding
import com.calretra.proxy.utility.AdvertManager
import com.calretra.proxy.utility.Cache
import com.calretra.proxy.utility.NodeManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class EasyServersActivity : BaseActivity() {

    private val binding by lazy {
        ActivityEasyServersBinding.inflate(layoutInflater)
    }

    private val adapter by lazy {
        ServerAdapter()
    }

    override fun getContentView(): View = binding.root

    override fun initView() {
        binding.rvServers.layoutManager = LinearLayoutManager(this)
        binding.rvServers.adapter = adapter
    }

    override fun initListener() {
        binding.ivBack.setOnClickListener {
            // Ignoring back while loading keeps the user here until the ad callback finishes the
            // screen.
            if (binding.loading.visibility == View.VISIBLE) return@setOnClickListener
            navigation(EasyMainActivity::class.java)
            finish()
        }
        binding.clFast.setOnClickListener {
            navigation(PingDelayActivity::class.java)
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (binding.loading.visibility == View.VISIBLE) return@setOnItemClickListener
            // The loading view is shown before anything else, so a second tap during the ad load
            // returns early.
            binding.loading.visibility = View.VISIBLE
            // The row position indexes straight into getNodeList, so the adapter must hold that
            // same list in the same order, as initData sets it. If getNodeList returns null, null
            // is passed to selectNode.
            NodeManager.selectNode(NodeManager.getNodeList()?.get(position))
            // An ad is requested only when AdvertManager allows interstitials and
            // itemActiveIsExpire reports the vpnInterstitialAd key as expired; otherwise the node
            // change completes at once.
            if (AdvertManager.allowLoadInterstitialAd()) {
                if (AdvertManager.itemActiveIsExpire("vpnInterstitialAd")) {
                    // The request timeout comes from the cached advert config and falls back to
                    // 3500 ms when loadTimeout is null.
                    InterstitialAd.load(
                        this,
                        AdvertConfig.selectNodeButtonInsertAdId,
                        AdRequest.Builder().setHttpTimeoutMillis(Cache.advertConfig().loadTimeout ?: 3500).build(),
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(ad: InterstitialAd) {
                                // The callback is set before show, so dismissal, show failure and
                                // impression are all observed.
                                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent()
                                        Log.d("InterstitialAd", "VpnListActivity onAdDismissedFullScreenContent")
                                        showToast("Change VPN Node Success")
                                        // The toast and navigation wait until the ad is closed, so
                                        // the user sees the ad before leaving.
                                        navigation(EasyMainActivity::class.java)
                                        finish()
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        super.onAdFailedToShowFullScreenContent(adError)
                                        Log.d("InterstitialAd", "VpnListActivity onAdFailedToShowFullScreenContent")
                                        navigation(EasyMainActivity::class.java)
                                        finish()
                                    }

                                    // The show is counted and the vpnInterstitialAd key marked
                                    // active on impression, not on load, so an ad that loads but
                                    // never appears leaves the counters unchanged.
                                    override fun onAdImpression() {
                                        super.onAdImpression()
                                        AdvertManager.interstitialAdShowInc(AdvertConfig.selectNodeButtonInsertAdId)
                                        AdvertManager.itemActive("vpnInterstitialAd")
                                        Log.d("InterstitialAd", "VpnListActivity onAdImpression")
                                    }

                                }
                                Log.d("InterstitialAd", "VpnListActivity InterstitialAd load Success")
                                ad.show(this@EasyServersActivity)
                            }

                            // A failed load still completes the selection, because the node was
                            // already stored before the request.
                            override fun onAdFailedToLoad(error: LoadAdError) {
                                Log.d("InterstitialAd", "VpnListActivity load fail $error")
                                showToast("Change VPN Node Success")
                                binding.loading.visibility = View.GONE
                                navigation(EasyMainActivity::class.java)
                                finish()
                            }
                        })
                } else {
                    showToast("Change VPN Node Success")
                    binding.loading.visibility = View.GONE
                    navigation(EasyMainActivity::class.java)
                    finish()
                }

            } else {
                showToast("Change VPN Node Success")
                binding.loading.visibility = View.GONE
                navigation(EasyMainActivity::class.java)
                finish()
            }


        }
    }

    override fun initData() {
        adapter.setNewData(NodeManager.getNodeList())

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back while loading, so the system does not finish the
            // activity partway through a selection.
            if (binding.loading.visibility == View.VISIBLE) return true
            navigation(EasyMainActivity::class.java)
            finish()
        }
        return false
    }

}
