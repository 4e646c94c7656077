package com.calretra.proxy.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.calretra.proxy.adapter.ServerAdapter
import com.calretra.proxy.databinding.ActivityEasyServersBinding
import com.calretra.proxy.utility.Cache
import com.calretra.proxy.utility.NodeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Delay test: measures every cached node, stores the delays and lists the nodes with them. It
 * shares the server list's layout, without the fast row.
 */
class PingDelayActivity : BaseActivity() {

    private val binding by lazy {
        ActivityEasyServersBinding.inflate(layoutInflater)
    }

    private val adapter by lazy {
        ServerAdapter()
    }

    override fun getContentView(): View = binding.root

    override fun initView() {
        binding.tvTitle.text = "Delay Test"
        binding.clFast.visibility = View.GONE
        binding.rvServers.layoutManager = LinearLayoutManager(this)
        binding.rvServers.adapter = adapter
    }

    override fun initListener() {
        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        binding.loading.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch {
            NodeManager.ping()
            // From now on the lists show the measured delays.
            Cache.hasRunPingNode(true)
            runOnUiThread {
                binding.loading.visibility = View.GONE
                adapter.setNewData(NodeManager.getNodeList())
            }
        }
    }
}
