package com.calretra.proxy.beans

//主配置文件格式
data class AppConfig(
    val code: String,
    val result: Result,
    val msg: String
) {
    data class Result(
        val app: AppUpdate? = null,
        val advert: AdvertConfig? = null
    ) {
        data class AppUpdate(
            val versionCode: Int? = 0,
            val url: String? = "",
            val forceUpdate: Int? = 0
        )

        /**
         * All fields are nullable. The reset time defaults to 1*60*60*3 = 10800 s, which is 3
         * hours.
         */
        data class AdvertConfig(
            val enable: Int? = 0, //0:不展示广告，1:展示广告
            val loadTimeout: Int? = 3500, //加载超时的时间
            val allowShowAppOpenAd: Int? = 1, //是否展示开屏广告 0:不允许 1:允许
            val showAppOpenInterval: Int? = 3600, //开屏广告展示的间隔
            val showAppOpenAdFirstInstall: Int? = 0, //应用安装后是否展示开屏广告 0:不展示 1:展示
            val allowShowNativeAd: Int? = 1, //是否允许展示原生广告 0:不允许 1:允许
            val allowShowInterstitialAd: Int? = 1, //是否允许展示插屏广告 0:不允许 1:允许
            val allowShowBannerAd: Int? = 1, //是否允许展示首页的Banner广告 0:不允许 1:展示
            val refreshInterstitialAdInterval: Int? = 45, //首页插屏广告的刷新间隔 单位s
            val maxAdShowCount: Int? = 15,  // 同一牌子广告允许展示的最大次数
            val maxAdShowCountExpire: Int? = 1 * 60 * 60 * 3, // 同一牌广告的展示次数重置时间 单位S
        )
    }
}
