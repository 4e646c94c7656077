/*
 * Result screen shown after a connection change. The intent's type extra picks the success
 * message, and initData fills in the flag icon and IP of the node that NodeManager reports as
 * selected. Back, the back icon and the button all just finish the screen.
 */
package com.calretra.proxy.activity

import android.view.KeyEvent
import android.view.View
import com.bumptech.glide.Glide
import com.calretra.proxy.R
import com.calretra.proxy.databinding.ActivityEasyConnerctBinding
import com.calretra.proxy.utility.NodeManager

class EasyConnectActivity : BaseActivity() {

    companion object {
        const val EXTRAS_TYPE = "extras.type"
        const val TYPE_STARTED = 1
        const val TYPE_STOP = 2
    }

    private val binding by lazy {
        ActivityEasyConnerctBinding.inflate(layoutInflater)
    }

    /**
     * A missing extra defaults to TYPE_STARTED, so only an explicit TYPE_STOP shows the disconnect
     * text.
     */
    private val pageType by lazy {
        intent.getIntExtra(EXTRAS_TYPE, TYPE_STARTED)
    }

    override fun getContentView(): View = binding.root

    override fun initView() {
        if (pageType == TYPE_STARTED) {
            binding.tvStatus.text = "Connect Success"
        } else {
            binding.tvStatus.text = "Disconnect Success"
        }
    }

    override fun initListener() {
        binding.ivBack.setOnClickListener {
            finish()
        }
        binding.btnGoBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        NodeManager.selectNode()
        // When no node is selected, the icon and address views are left untouched.
        NodeManager.selectNode()?.let {
            // Glide shows icon_default while the icon loads and also when the icon URL fails.
            Glide.with(this).load(it.info.countryIcon)
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .into(binding.ivIcon)
            binding.tvServer.text = ""
            binding.tvAddr.text = it.info.ip
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return false
    }
}
