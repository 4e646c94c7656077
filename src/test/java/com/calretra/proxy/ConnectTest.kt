/*
 * Drives the VPN connection flow under Robolectric. The main activity asks for VPN permission,
 * runStartedService runs the EasyVpnService intent that was started, and the test then checks the
 * connect screen, the foreground notification, the connect report sent to the local server, and
 * the teardown. The other tests cover a declined permission, a service start with no command, an
 * empty node list, a host config the service refuses, and how the tunnel setup string is parsed.
 * The server and service are kept in fields so that stop can close them after each test, whichever
 * test created them.
 */
package com.calretra.proxy

import android.app.Notification
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.calretra.proxy.activity.EasyConnectActivity
import com.calretra.proxy.activity.EasyMainActivity
import com.calretra.proxy.service.EasyVpnService
import com.calretra.proxy.utility.NodeManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private var server: HttpServer? = null
    /**
     * Shared so that a later intent reaches the same service instance instead of a new one.
     */
    private var service: ServiceController<EasyVpnService>? = null

    @After
    fun stop() {
        service?.destroy()
        server?.stop(0)
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Runs the service intent that the app asked Android to start, as Android would. */
    private fun runStartedService(): Intent {
        // Robolectric records startService calls instead of running them; this takes the oldest
        // pending one.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // The service is created only on the first call, so repeat starts reach the running
        // instance.
        val controller = service ?: Robolectric.buildService(EasyVpnService::class.java, intent).create().also { service = it }
        // No flags, start id 1.
        controller.withIntent(intent).startCommand(0, 1)
        return intent
    }

    @Test
    fun connectThenDisconnect() {
        server = startServer()
        NodeManager.sync()
        val node = NodeManager.selectNode()!!
        val main = Robolectric.buildActivity(EasyMainActivity::class.java).setup().get()
        assertEquals("Connect VPN", text(main, R.id.connect))

        // The first tap asks for the VPN permission; the user grants it.
        main.findViewById<View>(R.id.connect).performClick()
        // The permission screen is started for a result. Setting the prepare result to null and
        // delivering RESULT_OK makes the permission count as granted.
        val permission = shadowOf(main).nextStartedActivityForResult
        ShadowVpnService.setPrepareResult(null)
        shadowOf(main).receiveResult(permission.intent, android.app.Activity.RESULT_OK, null)
        val start = runStartedService()
        // Command 1 starts the tunnel; the stop further down sends 2.
        assertEquals(1, start.getIntExtra("command", 0))
        assertEquals("${node.info.ip}:${node.info.port}", start.getStringExtra("host"))
        assertTrue(start.getStringExtra("hostConfig")!!.contains("\"address\":\"${node.info.ip}\""))

        // The button text changes asynchronously, so the test polls instead of asserting at once.
        waitUntil { text(main, R.id.connect) == "Disconnect VPN" }
        val connected = nextActivity(main)
        // EXTRAS_TYPE 1 opens the connect screen in its success state.
        assertEquals(1, connected.getIntExtra(EasyConnectActivity.EXTRAS_TYPE, 0))
        val connectScreen = Robolectric.buildActivity(EasyConnectActivity::class.java, connected).setup().get()
        assertEquals("Connect Success", text(connectScreen, R.id.tv_status))
        assertEquals(node.info.ip, text(connectScreen, R.id.tv_addr))

        // The session: notification with the node and traffic, and the report to the server.
        waitUntil { shadowOf(service!!.get()).lastForegroundNotification != null }
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        // The title shows ip and country. The text is received then sent traffic, each a size
        // ending in B such as 0B or 1.50KB, as formatBytes produces.
        assertEquals("Ip:${node.info.ip} ☆${node.info.country}", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT)!!.matches(Regex("\\S+B↓ \\S+B↑")))
        waitUntil { ApiServer.reports.any { it.startsWith("/api/report/connect") } }
        val report = ApiServer.reports.first { it.startsWith("/api/report/connect") }
        // The first connect report carries seconds 0, a session id and both traffic counters.
        listOf("\"ip\":\"${node.info.ip}\"", "\"seconds\":0", "\"sessionId\":\"", "\"rxBytes\":", "\"txBytes\":")
            .forEach { assertTrue(report, report.contains(it)) }
        // Waits for the timer to pass 00:00 so that the session is running when the node tap is
        // refused.
        waitUntil { text(main, R.id.tv_time) != "00:00" }
        main.findViewById<View>(R.id.cl_node).performClick()
        assertEquals("Please Stop VPN First", ShadowToast.getTextOfLatestToast())

        main.findViewById<View>(R.id.connect).performClick()
        val stop = runStartedService()
        // The second tap sends command 2 to the same service instance.
        assertEquals(2, stop.getIntExtra("command", 0))
        waitUntil { text(main, R.id.connect) == "Connect VPN" && text(main, R.id.tv_time) == "00:00" }
        // The service ends itself on command 2.
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        val disconnected = Robolectric.buildActivity(EasyConnectActivity::class.java, nextActivity(main)).setup().get()
        assertEquals("Disconnect Success", text(disconnected, R.id.tv_status))
    }

    @Test
    fun declinedPermissionIsNotAskedAgain() {
        server = startServer()
        NodeManager.sync()
        val main = Robolectric.buildActivity(EasyMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.connect).performClick()
        val permission = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(permission.intent, android.app.Activity.RESULT_CANCELED, null)
        // After RESULT_CANCELED, neither a new permission request nor a service start is pending.
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
    }

    @Test
    fun statusQueryWithoutTunnelStartsNoSession() {
        server = startServer()
        NodeManager.sync()
        // Started without extras, so there is no command. After 1.5 seconds there is still no
        // notification and no connect report.
        service = Robolectric.buildService(EasyVpnService::class.java).create().startCommand(0, 1)
        Thread.sleep(1500)
        assertNull(shadowOf(service!!.get()).lastForegroundNotification)
        assertTrue(ApiServer.reports.none { it.startsWith("/api/report/connect") })
    }

    @Test
    fun connectWithoutNodesAsksToRestart() {
        val main = Robolectric.buildActivity(EasyMainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.connect).performClick()
        // No server and no sync here, so the node list is empty.
        assertEquals("Restart App to Sync Vpn Node List", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun configRefusedByCoreShutsDown() {
        val main = Robolectric.buildActivity(EasyMainActivity::class.java).setup().get()
        // A start command whose hostConfig is not JSON.
        val intent = Intent(main, EasyVpnService::class.java).putExtra("command", 1).putExtra("hostConfig", "not json")
        service = Robolectric.buildService(EasyVpnService::class.java, intent).create().startCommand(0, 1)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        // Runs the pending main-thread work so the button reflects the shutdown.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Connect VPN", text(main, R.id.connect))
    }

    @Test
    fun setupParametersBuildTheTunnel() {
        ShadowVpnService.setPrepareResult(null)
        service = Robolectric.buildService(EasyVpnService::class.java).create()
        // Tokens are split on spaces and fields on commas. The asserts show a entries become
        // address/prefix, r and route entries both become routes in their order, and d entries
        // become DNS servers.
        service!!.get().setup("mtu,1400 s,lan a,10.1.0.2,24 r,0.0.0.0,0 route,10.9.0.0,16 d,10.1.0.1 x,ignored")
        val tunnel = ShadowVpnBuilder.established!!
        assertEquals(listOf("10.1.0.2/24"), tunnel.addresses)
        assertEquals(listOf("0.0.0.0/0", "10.9.0.0/16"), tunnel.routes)
        assertEquals(listOf("10.1.0.1"), tunnel.dnsServers)
    }
}
