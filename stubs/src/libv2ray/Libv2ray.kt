// Stand-in for the proxy core libv2ray, which no registry serves. Plain: it moves no traffic.
// runLoop refuses an empty or non-JSON config and stays not running; otherwise it asks the
// service to prepare and to set up the tunnel (same parameter string form as the real core:
// space-separated "letter,arg[,arg]" tokens), then counts as running until stopLoop.
package libv2ray

import org.json.JSONObject

interface V2RayVPNServiceSupportsSet {
    fun onEmitStatus(l: Long, s: String?): Long
    fun prepare(): Long
    fun protect(l: Long): Long
    fun shutdown(): Long
    fun setup(parameters: String): Long
}

object Libv2ray {
    @JvmStatic
    fun newV2RayPoint(callback: V2RayVPNServiceSupportsSet) = V2RayPoint(callback)
}

class V2RayPoint(private val callback: V2RayVPNServiceSupportsSet) {
    @Volatile
    var isRunning = false
        private set
    private var config = ""
    private var domainName = ""

    fun setPackageName(path: String) {}
    fun setPackageCodePath(path: String) {}
    fun setConfigureFileContent(content: String) {
        config = content
    }
    fun setEnableLocalDNS(enable: Boolean) {}
    fun setForwardIpv6(enable: Boolean) {}
    fun setDomainName(name: String) {
        domainName = name
    }
    fun setProxyOnly(proxyOnly: Boolean) {}

    fun runLoop() {
        JSONObject(config) // throws on an empty or non-JSON config
        if (callback.prepare() != 0L) throw IllegalStateException("prepare refused")
        if (callback.setup(TUNNEL) != 0L) throw IllegalStateException("setup failed")
        isRunning = true
        callback.onEmitStatus(0, "running $domainName")
    }

    fun stopLoop() {
        isRunning = false
        callback.onEmitStatus(0, "closed")
    }

    companion object {
        /** MTU, the tunnel's own address, a route for everything and a DNS server. */
        const val TUNNEL = "m,1500 a,26.26.26.1,30 r,0.0.0.0,0 d,26.26.26.2"
    }
}
