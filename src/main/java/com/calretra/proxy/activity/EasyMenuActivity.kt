/*
 * Menu screen. Share copies the app's store link to the clipboard and opens it in WebViewActivity,
 * and privacy opens a fixed policy page there. The speed test entry opens PingDelayActivity only
 * while no VPN session is running.
 */
package com.calretra.proxy.activity

import android.content.Intent
import android.view.View
import com.calretra.proxy.databinding.ActivityEasyMenuBinding
import com.calretra.proxy.utility.Cache
import com.calretra.proxy.utility.Tool

class EasyMenuActivity : BaseActivity() {

    private val binding by lazy {
        ActivityEasyMenuBinding.inflate(layoutInflater)
    }

    override fun getContentView(): View = binding.root

    override fun initView() {

    }

    override fun initListener() {
        binding.ivBack.setOnClickListener {
            finish()
        }
        binding.clShare.setOnClickListener {
            // The link is built from the package name at run time, so it follows whatever
            // application id is installed.
            val uri = "http://play.google.com/store/apps/details?id=$packageName"
            Tool.copyContent(this, uri)
            showToast("Successfully copied to clipboard")
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.EXTRAS_TITLE, "Google Play")
            intent.putExtra(WebViewActivity.EXTRAS_URL, uri)
            navigation(intent)
        }
        binding.clPrivacy.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.EXTRAS_TITLE, "Privacy Policy")
            intent.putExtra(WebViewActivity.EXTRAS_URL, "http://static.vpn-app.example/privacy-policy.html")
            navigation(intent)
        }

        binding.clPing.setOnClickListener {
            // When Cache.vpnIsRun is true, the user gets a toast and no screen is started.
            if (Cache.vpnIsRun()){
                showToast("Please Disconnect VPN First")
                return@setOnClickListener
            }
            navigation(PingDelayActivity::class.java)
        }
    }

    override fun initData() {

    }


}
