/*
 * Holds the running Application as a process-wide singleton set in onCreate and starts the Mobile
 * Ads SDK. It also gives the rest of the app the package name, the version code and one private
 * preferences file.
 */
package com.calretra.proxy

import android.app.Application
import android.content.SharedPreferences
import android.os.Build
import com.google.android.gms.ads.MobileAds
import kotlin.properties.Delegates

class EasyApplication : Application() {

    companion object {
        fun instance(): EasyApplication {
            return instance
        }

        /**
         * Delegates.notNull makes instance() throw IllegalStateException if it is read before
         * onCreate has assigned it.
         */
        private var instance: EasyApplication by Delegates.notNull()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        MobileAds.initialize(this)
    }

    fun appPackageName(): String {
        return applicationContext.packageName
    }

    /**
     * On API 28 and above the long version code is returned; earlier releases use the int
     * versionCode.
     */
    fun appVersion(): Number {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) applicationContext.packageManager.getPackageInfo(
            applicationContext.packageName,
            0
        ).longVersionCode else applicationContext.packageManager.getPackageInfo(
            applicationContext.packageName,
            0
        ).versionCode
    }

    fun getPreferences(): SharedPreferences {
        return getSharedPreferences("Fosuss", MODE_PRIVATE)
    }
}
