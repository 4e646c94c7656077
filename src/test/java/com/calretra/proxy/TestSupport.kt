package com.calretra.proxy

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.os.Bundle
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity

/** Starts the API server stand-in on a free loopback port, over a copy of its data files. */
fun startServer(config: String? = null): HttpServer {
    val dir = Files.createTempDirectory("api")
    listOf("nodes.json", "config.json").forEach { Files.copy(Paths.get("stubs/server", it), dir.resolve(it)) }
    config?.let { Files.writeString(dir.resolve("config.json"), it) }
    ApiServer.reports.clear()
    val server = ApiServer.start(0, dir)
    System.setProperty("calretra.api.url", "http://127.0.0.1:${server.address.port}")
    return server
}

/** Runs the main looper until the condition holds, as the app's background work posts to it. */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met in $timeoutMs ms")
}

/** The next activity that the given one starts, waiting for it. */
fun nextActivity(activity: Activity): Intent {
    var intent: Intent? = null
    waitUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
    return intent!!
}

/** Opens the started intent's activity, which must be of the given type. */
fun <T : Activity> open(intent: Intent, type: Class<T>): T {
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/**
 * The host's part of VpnService.Builder, which Robolectric lacks (the real one needs libcore):
 * records the tunnel that the service builds and establishes it on a file.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    val addresses = mutableListOf<String>()
    val routes = mutableListOf<String>()
    val dnsServers = mutableListOf<String>()

    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int) = builder.also { addresses += "$address/$prefixLength" }

    @Implementation
    fun addRoute(address: String, prefixLength: Int) = builder.also { routes += "$address/$prefixLength" }

    @Implementation
    fun addDnsServer(address: String) = builder.also { dnsServers += address }

    @Implementation
    fun addDisallowedApplication(packageName: String) = builder

    @Implementation
    fun establish(): ParcelFileDescriptor {
        established = this
        val tun = File.createTempFile("tun", null)
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        /** The last tunnel established. */
        var established: ShadowVpnBuilder? = null
    }
}

/** The host's part of Activity.startActivityIfNeeded, which Robolectric doesn't record: it starts the intent. */
@Implements(Activity::class)
class ShadowStartingActivity : ShadowActivity() {
    @RealObject
    private lateinit var activity: Activity

    @Implementation
    fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        activity.startActivity(intent, options)
        return true
    }
}
