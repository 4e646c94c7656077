package com.calretra.proxy.utility

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import java.security.MessageDigest

object Tool {

	// Unix 时间戳，单位秒
	fun timestamp(): Int {
		return (System.currentTimeMillis() / 1000).toInt()
	}

	fun md5(text: String): String {
		return MessageDigest.getInstance("MD5").digest(text.toByteArray())
			.joinToString("") { "%02x".format(it) }
	}

	/**
	 * Byte count in the largest unit that keeps it at 1 or more: 512 gives "512B", 1536 gives
	 * "1.50KB", 1572864 gives "1.50MB".
	 */
	fun formatBytes(size: Long): String {
		val units = arrayOf("B", "KB", "MB", "GB")
		var value = size.toDouble()
		var unit = 0
		while (value >= 1024 && unit < units.size - 1) {
			value /= 1024
			unit++
		}
		return if (unit == 0) "${size}B" else String.format("%.2f%s", value, units[unit])
	}

	// 复制到剪贴板
	fun copyContent(context: Context, content: String) {
		val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		clipboard.setPrimaryClip(ClipData.newPlainText("content", content))
	}
}
