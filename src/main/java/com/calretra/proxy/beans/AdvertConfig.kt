/*
 * Holds one ad unit ID per placement in a companion object, read as
 * AdvertConfig.homePageBannerAdId; unrelated to AppConfig's nested AdvertConfig, which holds ad
 * switches.
 */
package com.calretra.proxy.beans

class AdvertConfig {
    companion object {
        val homePageBannerAdId = "ca-app-pub-0000000000000000/0000000001"
        val appOpenAdId = "ca-app-pub-0000000000000000/0000000002"
        val connectButtonInsertAdId = "ca-app-pub-0000000000000000/0000000003"
        val selectNodeButtonInsertAdId = "ca-app-pub-0000000000000000/0000000004"
        val pingButtonInsertAdId = "ca-app-pub-0000000000000000/0000000005"
        val pingNativeAdId = "ca-app-pub-0000000000000000/0000000006"
    }
}
