/*
 * Wraps the app's SharedPreferences, obtained from EasyApplication, in accessors that act as
 * getter and setter both. Passing null reads the stored value. Passing a value writes it with
 * apply() and returns it. The advert config is stored as Moshi JSON and falls back to a
 * default-constructed config, so readers such as AdvertManager always receive an object.
 */
package com.calretra.proxy.utility

import android.content.SharedPreferences
import com.calretra.proxy.EasyApplication
import com.calretra.proxy.beans.AppConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object Cache {

	/**
	 * KotlinJsonAdapterFactory is added last, so it serves Kotlin classes by reflection only when
	 * no other adapter matches.
	 */
	private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build();

	// 缓存 SharedPreferences
	fun sharedPreferences(): SharedPreferences {
		return EasyApplication.instance().getPreferences()
	}

	fun appHasNewVersion(b: Boolean? = null): Boolean {
		if (b === null) {
			return sharedPreferences().getBoolean("appHasNewVersion", false)
		} else {
			val editor = sharedPreferences().edit()
			editor.putBoolean("appHasNewVersion", b)
			editor.apply()
			return b
		}
	}

	fun advertConfig(config: AppConfig.Result.AdvertConfig? = null): AppConfig.Result.AdvertConfig {
		if (config === null) {
			var advertConfig: AppConfig.Result.AdvertConfig?

			val advertConfigString = sharedPreferences().getString("AdvertConfig", "")

			// When fromJson throws or returns null (nothing usable is stored), the default
			// AdvertConfig() is returned instead. Its field defaults then decide what the ad
			// checks see.
			try {
				advertConfig = moshi.adapter(AppConfig.Result.AdvertConfig::class.java)
					.fromJson(advertConfigString)
			} catch (e: Exception) {
				advertConfig = null
			}

			if (advertConfig !== null) {
				return advertConfig
			} else {
				return AppConfig.Result.AdvertConfig()
			}
		} else {
			val advertConfigString =
				moshi.adapter(AppConfig.Result.AdvertConfig::class.java).toJson(config)

			val editor = sharedPreferences().edit()
			editor.putString("AdvertConfig", advertConfigString)
			editor.apply();

			return config
		}
	}

	/**
	 * The flag is stored as an Int, 1 or 0, rather than a Boolean. After a write it is read back,
	 * and apply() updates the in-memory values at once, so the read returns the value just
	 * written.
	 */
	fun hasRunPingNode(b: Boolean?=null): Int {
		if (b === null) {
			return sharedPreferences().getInt("hasRunPingNode", 0)
		} else {
			if (b) {
				sharedPreferences().edit().putInt("hasRunPingNode", 1).apply()
			} else {
				sharedPreferences().edit().putInt("hasRunPingNode", 0).apply()
			}
			return sharedPreferences().getInt("hasRunPingNode", 0)
		}
	}

	// vpn运行状态
	fun vpnIsRun(b: Boolean? = null): Boolean {
		// The VPN state is kept in preferences, so the last stored value remains after the process
		// restarts.
		if (b == null) {
			return sharedPreferences().getBoolean("vpnIsRun", false)
		} else {
			val editor = sharedPreferences().edit()
			editor.putBoolean("vpnIsRun", b)
			editor.apply()
			return b
		}
	}
}
