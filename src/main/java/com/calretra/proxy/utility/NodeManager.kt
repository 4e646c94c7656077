/*
 * Fetches VPN node lists through Api, caches them as JSON in preferences along with the time of
 * fetch, and measures and picks nodes. sync either serves the fresh cache or fetches a new list
 * and stamps the fetch time. getNodeList returns the cache only while that stamp is recent. ping
 * times every cached node at once and writes the speeds back without renewing the stamp, so the
 * list still expires on schedule. selectNode stores the chosen node or restores it.
 */
package com.calretra.proxy.utility

import android.util.Log
import com.calretra.proxy.beans.NodesBean
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * vpn 节点管理
 */
object NodeManager {

	private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build();

	/**
	 * 从服务器获取节点数据
	 * @param allowCache 是否允许从本地缓存命中
	 */
	fun sync(allowCache: Boolean = false): List<NodesBean.Result>? {
		// Without allowCache the network is always used. If the fetch returns null, the method
		// returns null and the stored nodes are left untouched.
		if (allowCache) {
			getNodeList()?.let {
				return it
			}
		}

		Api.syncVpnNodes()?.let {
			saveCache(it.result, true)
			return it.result
		}

		return null
	}

	// 从缓存获取节点
	fun getNodeList(): List<NodesBean.Result>? {
		// The cache is treated as stale after 3*60*60 timestamp units from the last sync. The
		// stored JSON remains, but null is returned until sync runs again.
		if ((Tool.timestamp() - Cache.sharedPreferences().getInt(
				"vpnNodesUpTime",
				0
			)) > 3 * 60 * 60
		) {

		} else {
			val string = Cache.sharedPreferences().getString("vpnNodes", "")
			try {
				// A parse failure is caught and ignored, so a corrupt cache yields null just as an
				// expired one does.
				moshi.adapter<List<NodesBean.Result>>(
					Types.newParameterizedType(
						List::class.java,
						NodesBean.Result::class.java
					)
				).fromJson(string)?.let {
					return it
				}
			} catch (e: Exception) {

			}
		}
		return null
	}

	// 接口模式测试节点
	suspend fun ping() {
		getNodeList()?.let { nodes ->
			if (nodes.size > 0) {
				// withContext returns only after every launched child has finished, so saveCache
				// below sees all the measured speeds.
				withContext(Dispatchers.IO) {
					nodes.forEach {
						// Each coroutine writes only the speed field of its own node, in
						// milliseconds. A failed ping or an exception stores -2.
						launch {
							try {
								val currTime = System.currentTimeMillis()
								if (Api.pingVpnNode(it.info.ip)) {
									it.speed = System.currentTimeMillis() - currTime
								} else {
									it.speed = -2
								}
							} catch (e: Exception) {
								Log.d("pingT", e.toString())
								it.speed = -2
							}
						}
					}
				}
				saveCache(nodes)
			}
		}
	}

	// 获取当前使用中 的节点
	fun selectNode(node: NodesBean.Result ?= null): NodesBean.Result? {
		if (node != null) {
			moshi.adapter(NodesBean.Result::class.java).toJson(node).let {
				Cache.sharedPreferences().edit().putString("selectVpnNode", it).apply()
			}
			return node
		} else {
			val vpnNode = Cache.sharedPreferences().getString("selectVpnNode", "")
			try {
				moshi.adapter(NodesBean.Result::class.java).fromJson(vpnNode)
					?.let {
						return it
					}
			} catch (e: Exception) {
				// 获取速率更好的。
				var minSpeedIndex = 0
				// The choice is the lowest positive speed, starting from node 0 even when its
				// speed is not positive. For speeds [-2, 150, 90] it picks index 2. For [120, -2,
				// 300] it keeps index 0.
				var minSpeedV = 0
				getNodeList()?.let { nodes ->
					nodes.forEachIndexed { i, it ->
						if (i == 0) {
							minSpeedV = it.speed.toInt()
						} else {
							if (it.speed.toInt() > 0) {
								if (minSpeedV <= 0 || it.speed.toInt() < minSpeedV) {
									minSpeedV = it.speed.toInt()
									minSpeedIndex = i
								}
							}
						}
					}
					return nodes[minSpeedIndex]
				}
			}
		}
		return null
	}

	// Cache
	private fun saveCache(data: List<NodesBean.Result>, updateTime: Boolean = false) {
		val preferences = Cache.sharedPreferences().edit()
		// An empty list returns before anything is put, so the previous nodes and the previous
		// fetch time remain.
		if (data.size == 0) return;
		preferences.putString(
			"vpnNodes",
			moshi.adapter<List<NodesBean.Result>>(
				Types.newParameterizedType(
					List::class.java,
					NodesBean.Result::class.java
				)
			).toJson(data)
		)
		if (updateTime) {
			preferences.putInt("vpnNodesUpTime", Tool.timestamp())
		}
		preferences.apply()
	}

}
