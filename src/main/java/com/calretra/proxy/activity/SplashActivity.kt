/*
 * Shows a privacy consent screen and, once the user agrees, runs the app's startup sequence before
 * opening EasyMainActivity. The agreement is stored in shared preferences, so initView starts at
 * once for users who agreed before, while others start it from the enter button. init then does
 * network work on an IO coroutine while a timer fills the progress bar, checks for a newer app
 * version, and may show an app-open ad. Every path ends by opening the main screen and finishing,
 * except the update dialog's Update button, which leaves the app.
 */
package com.calretra.proxy.activity

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import com.calretra.proxy.EasyApplication
import com.calretra.proxy.beans.AdvertConfig
import com.calretra.proxy.databinding.ActivitySplashBinding
import com.calretra.proxy.utility.AdvertManager
import com.calretra.proxy.utility.Api
import com.calretra.proxy.utility.Cache
import com.calretra.proxy.utility.NodeManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Timer
import java.util.TimerTask
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    /**
     * Inflated on first access, which happens when the base class asks for getContentView.
     */
    private val binding by lazy { ActivitySplashBinding.inflate(layoutInflater) }

    override fun getContentView(): View {
        return binding.root
    }

    override fun initView() {
        // Users without the stored flag stay on the consent controls until the enter button calls
        // init.
        if (Cache.sharedPreferences().getBoolean("agreePrivacy", false)) {
            init()
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        binding.btnEnter.setOnClickListener {
            // The flag is written before init so the next launch skips the consent step.
            if (binding.checkbox.isChecked) {
                Cache.sharedPreferences()
                    .edit {
                        putBoolean("agreePrivacy", true)
                    }
                init()
            } else {
                showToast("Please Allow Privacy Agreement")
            }
        }

        // Opens the policy in the in-app WebViewActivity, passing its title and address as extras.
        binding.tvAgreementPrivacy.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.EXTRAS_TITLE, "Privacy Policy")
            intent.putExtra(WebViewActivity.EXTRAS_URL, "http://static.privacy-site.example/privacy-policy.html")
            navigation(intent)
        }
    }

    /**
     * Hides the consent controls and shows the loading bar, then does all network calls off the
     * main thread; each view change goes back through runOnUiThread.
     */
    private fun init() {
        binding.run {
            btnEnter.visibility = View.GONE
            agree.visibility = View.GONE
            loading.visibility = View.VISIBLE
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Read before any network call and compared with the server's versionCode after
            // toLong.
            val version = EasyApplication.instance().appVersion()
            // Cleared first so a failed or skipped check leaves the flag false.
            Cache.appHasNewVersion(false)

            // The timer ticks every 100 ms and adds 1 to the bar per tick while the count is above
            // zero, then stops itself. So ticks already shown plus the remaining count always total
            // 100. After 30 ticks the bar has gained 30 and 70 remain. Later exits add
            // progressLeft to finish the bar in one step.
            var progressLeft = 100

            // TimerTask runs on the Timer's own thread, so the bar is updated through
            // runOnUiThread; the first tick fires at once with no delay.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    progressLeft--
                    if (progressLeft > 0) {
                        runOnUiThread {
                            binding.loading.incrementProgressBy(1)
                        }
                    } else cancel()
                }
            }, 0, 100L)

            try {
                // The server time is only logged.
                Log.d("serverTime", "${Api.getServerTime()}")
                Api.reportAppOpen()
                // Nodes are synced before they are pinged.
                NodeManager.sync(true)
                NodeManager.ping()

                Cache.hasRunPingNode(false)

                // A null config skips the update check and goes straight to the ad step.
                val config = Api.syncAppConfig()

                if (config != null) {
                    // Cached here so the ad step below reads its loadTimeout from the fresh
                    // config.
                    config.result?.advert?.let { ad ->
                        Cache.advertConfig(ad)
                    }

                    // 检查更新
                    val versionCode = config.result?.app?.versionCode!!
                    // For example, installed version 41 against server 42 shows the dialog, while
                    // equal versions go on to the ad step. A null versionCode throws at the !!
                    // above and ends in the catch branch.
                    if (version.toLong() < versionCode) {
                        // 更新
                        Cache.appHasNewVersion(true)

                        runOnUiThread {
                            val builder = AlertDialog.Builder(this@SplashActivity)
                                .setTitle("App have a new version")
                                .setPositiveButton("Update") { _, _ ->
                                    var url =
                                        "http://play.google.com/store/apps/details?id=${packageName}"
                                    // The store page for this package is used unless the config
                                    // supplies a non-empty url.
                                    config.result?.app?.url?.let { u ->
                                        if (u.isNotEmpty()) {
                                            url = u
                                        }
                                    }
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                    // The process ends right after the store or link is launched.
                                    exitProcess(0)
                                }

                            // When forceUpdate is 1 there is no Cancel button, and with
                            // setCancelable(false) below, Update is the only way out. Any other
                            // value, including null, adds Cancel, which opens the main screen.
                            if (config.result!!.app?.forceUpdate != 1) {
                                builder.setNegativeButton("Cancel") { dialog, _ ->
                                    dialog.dismiss()
                                    navigation(EasyMainActivity::class.java)
                                    finish()
                                }
                            }

                            // Reads the remaining count at this moment and fills the bar to its
                            // end.
                            binding.loading.incrementProgressBy(progressLeft)

                            builder.setCancelable(false)
                            builder.show()
                        }
                        // Skips the ad step; navigation is left to the dialog's buttons.
                        return@launch
                    }
                }

                runOnUiThread {
                    if (AdvertManager.allowShowAppOpenAd()) {
                        // The request timeout comes from the cached advert config and is 3500 ms
                        // when none is set.
                        AppOpenAd.load(
                            this@SplashActivity,
                            AdvertConfig.appOpenAdId,
                            AdRequest.Builder()
                                .setHttpTimeoutMillis(
                                    Cache.advertConfig().loadTimeout ?: 3500
                                )
                                .build(),
                            1,
                            object : AppOpenAd.AppOpenAdLoadCallback() {
                                override fun onAdFailedToLoad(adError: LoadAdError) {
                                    binding.loading.incrementProgressBy(progressLeft)
                                    Log.d("AppOpenAd", "onAdFailedToLoad$adError")
                                    navigation(EasyMainActivity::class.java)
                                    finish()
                                }

                                // Once shown, the ad leads to the main screen when it is dismissed
                                // or when it fails to show.
                                override fun onAdLoaded(ad: AppOpenAd) {
                                    binding.loading.incrementProgressBy(progressLeft)
                                    Log.d("AppOpenAd", "onAdLoaded success")
                                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                                        override fun onAdImpression() {
                                            super.onAdImpression()
                                            // Records each impression under the app-open ad id.
                                            AdvertManager.appOpenAdShowInc(AdvertConfig.appOpenAdId)
                                        }

                                        override fun onAdDismissedFullScreenContent() {
                                            super.onAdDismissedFullScreenContent()
                                            navigation(EasyMainActivity::class.java)
                                            finish()
                                        }

                                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                            super.onAdFailedToShowFullScreenContent(adError)
                                            navigation(EasyMainActivity::class.java)
                                            finish()
                                        }
                                    }
                                    ad.show(this@SplashActivity)
                                }
                            })
                    } else {
                        // No ad is allowed, so the bar is filled and the main screen opens at
                        // once.
                        binding.loading.incrementProgressBy(progressLeft)
                        navigation(EasyMainActivity::class.java)
                        finish()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the calls above is logged with its stack trace, and the main
                // screen still opens; the bar is not topped up on this path.
                Log.d("checkAppSetting", "${e}${e.stackTraceToString()}")

                runOnUiThread {
                    navigation(EasyMainActivity::class.java)
                    finish()
                }
            }
        }
    }

}
