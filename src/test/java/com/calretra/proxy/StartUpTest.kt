/*
 * Drives the app's start-up under Robolectric against a local API server that startServer launches
 * and points the app at through the calretra.api.url system property. Most tests tick the privacy
 * box via agreeAndEnter, then wait with nextActivity or waitUntil for work the app posts to the
 * main looper. They then check the nodes NodeManager synced and cached, the reports ApiServer
 * recorded, or the update dialog.
 */
package com.calretra.proxy

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calretra.proxy.activity.EasyMainActivity
import com.calretra.proxy.activity.SplashActivity
import com.calretra.proxy.activity.WebViewActivity
import com.calretra.proxy.utility.Cache
import com.calretra.proxy.utility.NodeManager
import com.sun.net.httpserver.HttpServer
import java.nio.file.Files
import java.nio.file.Paths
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    /**
     * Null unless this test started a server; JUnit makes a new instance for each test, so the
     * field starts empty every time.
     */
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /**
     * Ticking the box first lets enter pass the gate; nextActivity later watches the returned
     * splash.
     */
    private fun agreeAndEnter(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        splash.findViewById<View>(R.id.btn_enter).performClick()
        return splash
    }

    @Test
    fun launcherOpensPrivacyGate() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertTrue(splash.findViewById<View>(R.id.agree).isShown)
        // The box is still unticked, so enter only shows a toast.
        splash.findViewById<View>(R.id.btn_enter).performClick()
        assertEquals("Please Allow Privacy Agreement", ShadowToast.getTextOfLatestToast())

        splash.findViewById<View>(R.id.tv_agreement_privacy).performClick()
        // nextStartedActivity takes the intent off the queue, so each start is read once.
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("Privacy Policy", page.getStringExtra(WebViewActivity.EXTRAS_TITLE))
    }

    @Test
    fun startUpSyncsWithServerAndShowsFastestNode() {
        server = startServer()
        val main = nextActivity(agreeAndEnter())

        val nodes = NodeManager.getNodeList()!!
        // Order and count come from the copy of nodes.json that startServer serves.
        assertEquals(listOf("127.0.0.1", "127.0.0.2", "127.0.0.3"), nodes.map { it.info.ip })
        assertTrue(nodes.all { it.speed > 0 })
        val fastest = nodes.minBy { it.speed }
        val screen = open(main, EasyMainActivity::class.java)
        assertEquals(fastest.info.ip, screen.findViewById<TextView>(R.id.tv_node).text)
        assertEquals("unknown delay", screen.findViewById<TextView>(R.id.tv_ping).text)
        assertTrue(screen.findViewById<View>(R.id.iv_icon).isShown)

        // single fails on zero reports or on more than one app-open report.
        val open = ApiServer.reports.single { it.startsWith("/api/app/open") }
        // The body is matched as raw text, so exact spacing counts but key order does not.
        listOf("\"packageName\":\"com.calretra.proxy\"", "\"version\":1503", "\"deviceId\":", "\"model\":")
            .forEach { assertTrue(open, open.contains(it)) }

        // Later launches run start-up at once.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun startUpWithoutServerStillOpensMainScreen() {
        // No server listens at this loopback port, so API calls fail.
        System.setProperty("calretra.api.url", "http://127.0.0.1:9")
        val main = nextActivity(agreeAndEnter())
        assertEquals(EasyMainActivity::class.java.name, main.component!!.className)
        // Expected null here, where no sync succeeded first; compare the cached result in
        // syncFallsBackToCacheWhenServerIsDown.
        assertNull(NodeManager.sync(true))
    }

    @Test
    fun syncFallsBackToCacheWhenServerIsDown() {
        server = startServer()
        // This good sync stores the three nodes that the later call falls back to.
        assertEquals(3, NodeManager.sync()!!.size)
        server!!.stop(0)
        assertEquals(3, NodeManager.sync(true)!!.size)
        // With false the cache is not used, so a down server gives null.
        assertNull(NodeManager.sync(false))
    }

    @Test
    fun fastestNodeSkipsOnesThatTimedOut() {
        server = startServer()
        NodeManager.sync()
        val speeds = listOf(-2, 9, 4).iterator()
        val cached = Cache.sharedPreferences().getString("vpnNodes", "")!!
            .replace(Regex("\"speed\":-1")) { "\"speed\":${speeds.next()}" }
        Cache.sharedPreferences().edit().putString("vpnNodes", cached).apply()
        assertEquals("127.0.0.3", NodeManager.selectNode()!!.info.ip)
    }

    /**
     * Set by updatePrompt, so a test can then read what the splash started.
     */
    private lateinit var splash: SplashActivity

    private fun updatePrompt(forceUpdate: Int): AlertDialog {
        // Both replaces need config.json's exact spacing. 1600 is above the 1503 the app reports
        // as its version, so an update is offered.
        val config = String(Files.readAllBytes(Paths.get("stubs/server/config.json")))
            .replace("\"versionCode\": 1503", "\"versionCode\": 1600")
            .replace("\"forceUpdate\": 0", "\"forceUpdate\": $forceUpdate")
        server = startServer(config)
        splash = agreeAndEnter()
        // The dialog comes after the config fetch posts back to the main looper, hence the wait.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("App have a new version", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown)
        return dialog
    }

    @Test
    fun newerVersionPromptsUpdateAndCancelOpensMainScreen() {
        val dialog = updatePrompt(0)
        val cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Cancel", cancel.text)
        cancel.performClick()
        assertEquals(EasyMainActivity::class.java.name, nextActivity(splash).component!!.className)
    }

    @Test
    fun forcedUpdateHasNoCancel() {
        // A forced update keeps the cancel button but hides it.
        assertEquals(View.GONE, updatePrompt(1).getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
    }
}
