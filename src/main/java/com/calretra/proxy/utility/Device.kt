/*
 * Reads locale and build properties and derives a stable device identifier from the build
 * fingerprint and the Android ID.
 */
package com.calretra.proxy.utility

import android.os.Build
import android.provider.Settings
import com.calretra.proxy.EasyApplication
import java.util.Locale
import java.util.UUID

object Device {
	
	/**
	 * 获取系统语言。
	 */
	fun getSystemLanguage(): String {
		return Locale.getDefault().language
	}
	
	/**
	 * 获取系统版本。
	 */
	fun getSystemVersion(): String {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取设备品牌。
	 */
	fun getDeviceBrand(): String {
		return Build.BRAND
	}
	
	/**
	 * 获取设备型号。
	 */
	fun getDeviceModel(): String {
		return Build.MODEL
	}
	
	/**
	 * 获取系统国家/地区
	 */
	fun getSystemCountry(): String {
		return Locale.getDefault().country
	}
	
	/**
	 * 获取设备唯一标识。
	 */
	@Suppress("HardwareIds")
	fun getDeviceUniqueId(): String {
		// The UUID's high 64 bits are the sign-extended hashCode of fingerprint plus ANDROID_ID,
		// and the low bits are a fixed constant. The id therefore stays the same until either
		// input changes, for example after a system update.
		val androidId = Settings.Secure.getString(
			EasyApplication.instance().contentResolver,
			Settings.Secure.ANDROID_ID
		)
		
		// Derived from the build fingerprint combined with the Android ID.
		return UUID(
			(Build.FINGERPRINT + androidId).hashCode().toLong(),
			"serial".hashCode().toLong()
		).toString()
	}
	
}
