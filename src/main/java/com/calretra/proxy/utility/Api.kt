package com.calretra.proxy.utility

import android.util.Log
import com.calretra.proxy.EasyApplication
import com.calretra.proxy.beans.AppConfig
import com.calretra.proxy.beans.NodesBean
import com.calretra.proxy.beans.ServerTime
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 服务器接口。Every call is a JSON POST that carries the device and app details; a network or
 * server error gives null (or false), never an exception.
 */
object Api {

	/**
	 * The server's base URL; the system property "calretra.api.url" points it elsewhere, such as
	 * the stand-in server on this machine.
	 */
	private val baseUrl: String
		get() = System.getProperty("calretra.api.url") ?: "https://api.calretra-proxy.example"

	private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

	private val client = OkHttpClient.Builder()
		.connectTimeout(5, TimeUnit.SECONDS)
		.readTimeout(10, TimeUnit.SECONDS)
		.build()

	private val mapAdapter = moshi.adapter<Map<String, Any?>>(
		Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
	)

	fun getServerTime(): ServerTime? = post("/api/time", moshi.adapter(ServerTime::class.java))

	fun reportAppOpen(): Boolean = post("/api/app/open", mapAdapter) != null

	fun syncVpnNodes(): NodesBean? = post("/api/nodes", moshi.adapter(NodesBean::class.java))

	fun syncAppConfig(): AppConfig? = post("/api/config", moshi.adapter(AppConfig::class.java))

	// 节点是否可达，由服务器检测
	fun pingVpnNode(ip: String): Boolean {
		return post("/api/node/ping", mapAdapter, mapOf("ip" to ip))?.get("result") == true
	}

	// Called from ad callbacks on the main thread, so it goes out in the background.
	fun reportShowAd(adId: String) {
		client.newCall(request("/api/report/ad", mapOf("adId" to adId))).enqueue(object : Callback {
			override fun onFailure(call: Call, e: IOException) {
				Log.d("Api", "reportShowAd $e")
			}

			override fun onResponse(call: Call, response: Response) {
				response.close()
			}
		})
	}

	fun reportConnectNode(node: NodesBean.Result?, seconds: Int, guid: String, rxBytes: Long, txBytes: Long): Boolean {
		return post(
			"/api/report/connect", mapAdapter, mapOf(
				"nodeId" to node?.info?.nodeId,
				"ip" to node?.info?.ip,
				"port" to node?.info?.port,
				"seconds" to seconds,
				"sessionId" to guid,
				"rxBytes" to rxBytes,
				"txBytes" to txBytes
			)
		) != null
	}

	private fun request(path: String, fields: Map<String, Any?>): Request {
		val app = EasyApplication.instance()
		val body = mapOf(
			"packageName" to app.appPackageName(),
			"version" to app.appVersion(),
			"deviceId" to Device.getDeviceUniqueId(),
			"brand" to Device.getDeviceBrand(),
			"model" to Device.getDeviceModel(),
			"systemVersion" to Device.getSystemVersion(),
			"language" to Device.getSystemLanguage(),
			"country" to Device.getSystemCountry()
		) + fields
		return Request.Builder().url(baseUrl + path)
			.post(mapAdapter.toJson(body).toRequestBody("application/json".toMediaType()))
			.build()
	}

	/**
	 * The parsed answer of a successful call, or null on a network error, a server error or an
	 * unreadable answer.
	 */
	private fun <T> post(path: String, adapter: JsonAdapter<T>, fields: Map<String, Any?> = emptyMap()): T? {
		return try {
			client.newCall(request(path, fields)).execute().use { response ->
				if (response.isSuccessful) adapter.fromJson(response.body!!.source()) else null
			}
		} catch (e: Exception) {
			Log.d("Api", "$path $e")
			null
		}
	}
}
