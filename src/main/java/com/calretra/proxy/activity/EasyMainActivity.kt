/*
 * Main screen of a VPN client: it shows the chosen node, toggles the tunnel, and displays the
 * session clock and per-second download and upload rates. A connect tap asks for VPN permission
 * through the prepare launcher, may show an interstitial ad, then sends a start or stop command to
 * EasyVpnService through execVPN. A non-exported receiver reads running state and elapsed seconds
 * from broadcasts into running and mTimes. When running turns true, onConnectSuccess starts a
 * one-second TrafficStats timer and opens EasyConnectActivity, and stopVpnConnect resets every
 * counter. The loading view doubles as a lock, so taps are ignored while an ad flow is pending.
 */
package com.calretra.proxy.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.TrafficStats
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.calretra.proxy.R
import com.calretra.proxy.beans.AdvertConfig
import com.calretra.proxy.databinding.ActivityEasyMainBinding
import com.calretra.proxy.service.EasyVpnService
import com.calretra.proxy.utility.AdvertManager
import com.calretra.proxy.utility.Cache
import com.calretra.proxy.utility.NodeManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat
import java.util.Timer
import kotlin.concurrent.timer
import okio.ByteString.Companion.decodeBase64

class EasyMainActivity : BaseActivity() {
    /**
     * Created on first access, such as from getContentView, so later view lookups reuse this one
     * inflated hierarchy.
     */
    private val binding: ActivityEasyMainBinding by lazy {
        ActivityEasyMainBinding.inflate(layoutInflater)
    }
    /**
     * Holds the status from the latest broadcast, or false after a local stop, and drives both the
     * button text and the start of a session.
     */
    private val running = MutableLiveData(false)

    init {
        // Observing from init is allowed because LiveData only delivers once the activity is at
        // least STARTED, so the binding is used after the views exist; the isStarted check keeps
        // repeated true values from restarting the timer and reopening the connect screen.
        running.observe(this) {
            if (it) {
                binding.connect.text = "Disconnect VPN"
                if (!isStarted) onConnectSuccess()
            } else {
                binding.connect.text = "Connect VPN"
            }
        }
    }


    /**
     * The contract passes the consent intent from VpnService.prepare through unchanged and returns
     * the raw result code; connectVpn then calls prepare again, which returns null once consent is
     * held, so the start path runs.
     */
    private val prepare =
        registerForActivityResult(object :
            ActivityResultContract<Intent, Int>() {
            override fun createIntent(context: Context, input: Intent): Intent = input
            override fun parseResult(resultCode: Int, intent: Intent?): Int {
                return resultCode
            }
        }) { connectVpn(it == RESULT_OK && !(running.value ?: false)) }

    /**
     * Elapsed session seconds, set only from the status broadcast or reset to 0 on stop.
     */
    private val mTimes: MutableLiveData<Int> by lazy { MutableLiveData(0) }
    /**
     * Bytes received since the previous one-second tick; it is written with postValue because the
     * timer runs off the main thread.
     */
    private val mDownload: MutableLiveData<Long> by lazy { MutableLiveData(0L) }
    private val mUpload: MutableLiveData<Long> by lazy { MutableLiveData(0L) }

    private var isStarted = false
    /**
     * Last cumulative TrafficStats totals; 0 means no baseline yet, so the first tick of a session
     * only records totals and reports no rate.
     */
    private var mLastTotalDown: Long = 0
    private var mLastTotalUp: Long = 0
    private var timer: Timer? = null
    private var statusReceiver: BroadcastReceiver? = null
    /**
     * The banner is sized for the screen width minus 40 dp, so a 400 dp wide screen asks for a 360
     * dp anchored adaptive banner.
     */
    private fun getBannerAdSize(): AdSize {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, resources.configuration.screenWidthDp -40)
    }
    /**
     * Back sends the whole task to the background instead of finishing, so the receiver and any
     * running timer stay alive.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("InterstitialAd","EasyMainActivity onCreate")
        super.onCreate(savedInstanceState)
    }
    /**
     * Undoes the timer started in onConnectSuccess and the receiver registered in initListener;
     * purge drops the cancelled tasks from the timer queue.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.run {
            cancel()
            purge()
            timer = null
        }
        statusReceiver?.let { unregisterReceiver(it) }
    }

    /**
     * Refreshes the node row so a node picked in EasyServersActivity shows on return.
     */
    override fun onResume() {
        super.onResume()
        initSelectNodeInfo()
    }
    override fun getContentView(): View {
        return binding.root
    }

    override fun initData() {
        Cache.vpnIsRun(false)
    }

    override fun initView() {
        // Before the observers format anything, this shows "00:00" and the raw value "0" for both
        // rates.
        binding.tvTime.text = formatTime()
        binding.tvDownload.text = mDownload.value.toString()
        binding.tvUpload.text = mUpload.value.toString()
        initSelectNodeInfo()
        if(AdvertManager.allowLoadBannerAd()){
            loadBannerAd()
        }
    }

    /**
     * With no selected node, the row is left as the layout defines it, and Glide uses the default
     * icon both while loading and on error.
     */
    private fun initSelectNodeInfo() {
        val selectNode = NodeManager.selectNode()
        if (selectNode != null) {
            binding.tvNode.text = selectNode.info.ip
            binding.tvPing.visibility = View.VISIBLE
            binding.tvPing.text = selectNode.makeSpeedStr()
            binding.ivIcon.visibility = View.VISIBLE
            Glide.with(this)
                .load(selectNode.info.countryIcon)
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .into(binding.ivIcon)
        }
    }

    /**
     * The receiver is registered before the observers, and the rate observers show "0Kb/s"
     * whenever the tunnel is not running, which covers the zeros posted by stopVpnConnect.
     */
    override fun initListener() {
        registerRunningStatusBroadcastReceiver()
        mTimes.observe(this) { binding.tvTime.text = formatTime() }
        mDownload.observe(this) {
            if (running.value == true)
                binding.tvDownload.text = formatBytes(it)
            else binding.tvDownload.text = "0Kb/s"
        }
        mUpload.observe(this) {
            if (running.value == true)
                binding.tvUpload.text = formatBytes(it)
            else binding.tvUpload.text = "0Kb/s"
        }
        // Switching is blocked while connected because execVPN reads the selected node for the
        // host and config it sends.
        binding.clNode.setOnClickListener {
            if (running.value == true) {
                showToast("Please Stop VPN First")
                return@setOnClickListener
            }
            navigation(EasyServersActivity::class.java)
        }
        binding.ivMenu.setOnClickListener { navigation(EasyMenuActivity::class.java) }
        // An empty node list ends the tap before any ad or service call, and a visible loading
        // view means an ad flow is still pending.
        binding.connect.setOnClickListener {
            if (NodeManager.getNodeList().isNullOrEmpty()) {
                showToast("Restart App to Sync Vpn Node List")
                return@setOnClickListener
            }
            if (binding.loading.visibility == View.VISIBLE) return@setOnClickListener
            if (running.value == true) {
                binding.loading.visibility = View.VISIBLE
                // Every outcome ends by stopping the VPN and opening the connect screen with
                // TYPE_STOP: ad dismissed, ad failed to show, ad failed to load, or ad skipped. An ad
                // never prevents the disconnect.
                if(AdvertManager.allowLoadInterstitialAd() && AdvertManager.itemActiveIsExpire("MainActivityInterstitialAd")){
                    // Load
                    InterstitialAd.load(
                        this,
                        AdvertConfig.connectButtonInsertAdId,
                        AdRequest.Builder().setHttpTimeoutMillis(Cache.advertConfig().loadTimeout?:3500).build(),
                        object : InterstitialAdLoadCallback() {
                            // The full-screen callback is attached before show so that dismissal
                            // and show-failure events reach it, and the loading view is hidden
                            // before the ad covers the screen.
                            override fun onAdLoaded(ad: InterstitialAd) {
                                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent()
                                        Log.d("InterstitialAd","MainActivity onAdDismissedFullScreenContent")
                                        execVPN(EasyVpnService.stop)
                                        val intent = Intent(this@EasyMainActivity, EasyConnectActivity::class.java)
                                        intent.putExtra(EasyConnectActivity.EXTRAS_TYPE, EasyConnectActivity.TYPE_STOP)
                                        navigation(intent)
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        super.onAdFailedToShowFullScreenContent(adError)
                                        Log.d("InterstitialAd","MainActivity onAdFailedToShowFullScreenContent")
                                        execVPN(EasyVpnService.stop)
                                        val intent = Intent(this@EasyMainActivity, EasyConnectActivity::class.java)
                                        intent.putExtra(EasyConnectActivity.EXTRAS_TYPE, EasyConnectActivity.TYPE_STOP)
                                        navigation(intent)
                                    }

                                    // An impression counts one show for this ad unit and marks the
                                    // same key that itemActiveIsExpire checks before the next
                                    // load.
                                    override fun onAdImpression() {
                                        super.onAdImpression()
                                        AdvertManager.interstitialAdShowInc(AdvertConfig.connectButtonInsertAdId)
                                        AdvertManager.itemActive("MainActivityInterstitialAd")
                                        Log.d("InterstitialAd","MainActivity onAdImpression")
                                    }
                                }
                                Log.d("InterstitialAd","MainActivity InterstitialAd load Success")
                                binding.loading.visibility = View.GONE
                                ad.show(this@EasyMainActivity)
                            }

                            // The load gives up after the configured timeout, or 3500 ms when the
                            // config has none, and the stop still goes ahead.
                            override fun onAdFailedToLoad(error: LoadAdError) {
                                Log.d("InterstitialAd","MainActivity load fail $error")
                                binding.loading.visibility = View.GONE
                                execVPN(EasyVpnService.stop)
                                val intent = Intent(this@EasyMainActivity, EasyConnectActivity::class.java)
                                intent.putExtra(EasyConnectActivity.EXTRAS_TYPE, EasyConnectActivity.TYPE_STOP)
                                navigation(intent)
                            }
                        })
                }else{
                    binding.loading.visibility = View.GONE
                    execVPN(EasyVpnService.stop)
                    val intent = Intent(this@EasyMainActivity, EasyConnectActivity::class.java)
                    intent.putExtra(EasyConnectActivity.EXTRAS_TYPE, EasyConnectActivity.TYPE_STOP)
                    navigation(intent)
                }
            } else {
                connectVpn()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun formatBytes(size: Long): String {
        // Bytes per one-second tick, using integer division. For example, 1572864 bytes gives kb =
        // 1536 and "1.50Mb/s". Exactly 1048576 bytes still shows "1024Kb/s", and anything under
        // 1024 bytes shows "0Kb/s".
        val kb = size / 1024
        if (kb <= 1024)
            return "${kb}Kb/s"
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2fMb/s", (kb/1024.0))
    }
    /**
     * The banner is added to the container before loading; onAdOpened, fired when the user opens
     * the ad, destroys it and hides the container, so no further banner appears on this screen
     * instance.
     */
    private fun loadBannerAd() {
        val mAdView = AdView(this)
        mAdView.adUnitId = AdvertConfig.homePageBannerAdId
        mAdView.setAdSize(getBannerAdSize())
        mAdView.adListener = object : AdListener() {
            override fun onAdImpression() {
                super.onAdImpression()
                AdvertManager.bannerAdShowInc(AdvertConfig.homePageBannerAdId)
            }
            override fun onAdOpened() {
                super.onAdOpened()
                Log.d("bannerAd","onAdOpened")
                mAdView.destroy()
                binding.adView.visibility = View.GONE
            }
        }
        binding.adView.addView(mAdView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

    }

    @SuppressLint("SetTextI18n")
    private fun formatTime(): String {
        // Seconds split into zero-padded minutes and seconds, so 65 gives "01:05" and 754 gives
        // "12:34"; minutes are not capped, so 6000 gives "100:00".
        val seconds = mTimes.value ?: 0
        val mins = seconds / 60
        val secs = seconds % 60
        return buildString {
            if (mins < 10) append("0$mins")
            else append(mins)
            append(':')
            if (secs < 10) append("0$secs")
            else append(secs)
        }
    }

    private fun connectVpn(flag: Boolean = true) {
        // A declined permission (or a tunnel already running) ends here, before the dialog is
        // asked for again.
        if(!flag)return
        // A non-null intent means the user must still approve this app as a VPN, so the consent
        // screen is launched and the result returns through prepare.
        val intent = VpnService.prepare(this)
        if (intent != null) prepare.launch(intent)
        else {
            // Same tap lock as the disconnect path. Every ad outcome below ends in
            // execVPN(EasyVpnService.start).
            if (binding.loading.visibility == View.VISIBLE) return
            binding.loading.visibility = View.VISIBLE
            if(AdvertManager.allowLoadInterstitialAd() && AdvertManager.itemActiveIsExpire("MainActivityInterstitialAd")){
                // Load
                InterstitialAd.load(
                    this,
                    AdvertConfig.connectButtonInsertAdId,
                    AdRequest.Builder().setHttpTimeoutMillis(Cache.advertConfig().loadTimeout?:3500).build(),
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent()
                                    Log.d("InterstitialAd","MainActivity onAdDismissedFullScreenContent")
                                    execVPN(EasyVpnService.start)
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    super.onAdFailedToShowFullScreenContent(adError)
                                    Log.d("InterstitialAd","MainActivity onAdFailedToShowFullScreenContent")
                                    execVPN(EasyVpnService.start)
                                }

                                override fun onAdImpression() {
                                    super.onAdImpression()
                                    AdvertManager.interstitialAdShowInc(AdvertConfig.connectButtonInsertAdId)
                                    AdvertManager.itemActive("MainActivityInterstitialAd")
                                    Log.d("InterstitialAd","MainActivity onAdImpression")
                                }
                            }
                            Log.d("InterstitialAd","MainActivity InterstitialAd load Success")
                            binding.loading.visibility = View.GONE
                            ad.show(this@EasyMainActivity)
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            Log.d("InterstitialAd","MainActivity load fail $error")
                            binding.loading.visibility = View.GONE
                            execVPN(EasyVpnService.start)
                        }
                    })
            }else{
                binding.loading.visibility = View.GONE
                execVPN(EasyVpnService.start)
            }
        }
    }

    /**
     * The command intent carries the op, the selected node's config decoded from Base64 to UTF-8
     * text (null when there is no node or the decode fails), and an "ip:port" host string. On API
     * 26 and above it uses startForegroundService. After the intent is sent, the cached run flag
     * is updated, and a stop also resets the screen at once rather than waiting for a broadcast.
     */
    fun execVPN(op: Int) {
        val serviceIntent = Intent(this, EasyVpnService::class.java)
        serviceIntent.putExtra(EasyVpnService.key_command, op)
        serviceIntent.putExtra(EasyVpnService.key_host_config, NodeManager.selectNode()?.config?.decodeBase64()?.utf8())
        serviceIntent.putExtra(EasyVpnService.key_host, "${NodeManager.selectNode()?.info?.ip}:${NodeManager.selectNode()?.info?.port}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
        if (op == EasyVpnService.stop) {
            Cache.vpnIsRun(false)
            stopVpnConnect()
        } else {
            Cache.vpnIsRun(true)
        }
    }

    /**
     * running is set directly so the button text changes at once, and the zeroed baselines keep
     * the next session's first tick from reporting the whole gap since the last session.
     */
    private fun stopVpnConnect() {
        isStarted = false
        running.value = false
        mTimes.postValue(0)
        timer?.run {
            cancel()
            purge()
            timer = null
        }
        mLastTotalDown = 0
        mLastTotalUp = 0
        mDownload.postValue(0)
        mUpload.postValue(0)
    }

    /**
     * The lock plus the isStarted and running checks mean only one timer exists per session. Each
     * tick posts the difference since the previous tick; for example, received totals of 5000000
     * and then 5300000 post 300000, which formatBytes shows as "292Kb/s". The connect screen then
     * opens with TYPE_STARTED.
     */
    private fun onConnectSuccess() {
        synchronized(this) {
            if (isStarted || running.value == false) return
            isStarted = true
            timer = timer(name = "", initialDelay = 0L, period = 1000, daemon = false) {
                val totalRxBytes = TrafficStats.getTotalRxBytes()
                val totalTxBytes = TrafficStats.getTotalTxBytes()
                if (mLastTotalDown != 0L) mDownload.postValue(totalRxBytes - mLastTotalDown)
                if (mLastTotalUp != 0L) mUpload.postValue(totalTxBytes - mLastTotalUp)
                mLastTotalDown = totalRxBytes
                mLastTotalUp = totalTxBytes
            }
            val intent = Intent(this, EasyConnectActivity::class.java)
            intent.putExtra(EasyConnectActivity.EXTRAS_TYPE, EasyConnectActivity.TYPE_STARTED)
            navigation(intent)
        }
    }

    private fun registerRunningStatusBroadcastReceiver() {
        val filter = IntentFilter().apply {
            addAction(EasyVpnService.key_broadcast_action)
        }
        // The receiver is not exported, so only broadcasts from this app with the service's action
        // reach it, and it is kept in statusReceiver so onDestroy can unregister it.
        ContextCompat.registerReceiver(this, object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A missing intent or extras bundle reads as not running and 0 seconds; a true
                // value triggers onConnectSuccess through the running observer.
                running.value = intent?.extras?.getBoolean(EasyVpnService.key_running_status) ?: false
                mTimes.value = intent?.extras?.getInt(EasyVpnService.key_running_time) ?: 0
            }
        }.also { statusReceiver = it }, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
