/*
 * Shows a web page in a WebView under a title, both taken from intent extras, with a back button
 * that closes the screen. Links with other schemes are parsed as intent URIs and handed to an
 * installed app instead.
 */
package com.calretra.proxy.activity

import android.content.Intent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calretra.proxy.EasyApplication
import com.calretra.proxy.databinding.ActivityWebViewBinding

class WebViewActivity : BaseActivity() {

    companion object {
        const val EXTRAS_TITLE = "extras.title"
        const val EXTRAS_URL = "extras.url"
    }

    private val binding by lazy { ActivityWebViewBinding.inflate(layoutInflater) }

    private val webUrl by lazy {
        // A missing extra gives an empty string, so loadUrl gets an empty address.
        intent.getStringExtra(EXTRAS_URL) ?: ""
    }

    private val pageTitle by lazy {
        intent.getStringExtra(EXTRAS_TITLE) ?: ""
    }

    override fun getContentView(): View = binding.root

    override fun initView() {
        binding.tvTitle.text = pageTitle

        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request becomes the text "null", which is neither web nor parseable, so
                // it falls to false below.
                val url = request?.url.toString()

                if (url.startsWith("http") || url.startsWith("https")) {
                    return super.shouldOverrideUrlLoading(view, request)
                }

                try {
                    // Component and selector are cleared so the link can only open through
                    // implicit resolution with the browsable category.
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    val packageManager = EasyApplication.instance().packageManager
                    val resolves = packageManager.queryIntentActivities(intent, 0)
                    if (resolves.size > 0) {
                        startActivityIfNeeded(intent, -1)
                    }
                    // The link counts as handled even when no activity resolves it, so the WebView
                    // does not load it.
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Reached only when parsing fails, so the WebView tries the link itself.
                return false
            }
        }

        binding.webView.loadUrl(webUrl)
    }

    override fun initListener() {
        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {

    }
}
