/*
 * Walks the secondary screens under Robolectric by clicking views and opening the activity each
 * click starts. It covers the server list and node selection, the delay test reached from the menu
 * and from the server list, the menu's share and privacy entries, and the web page's handling of
 * links. rowTexts reads one TextView from each laid-out row, so lists are compared by what they
 * show. Tests that need nodes start the server and sync first; the field lets stopServer close it
 * after each test.
 */
package com.calretra.proxy

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calretra.proxy.activity.EasyMainActivity
import com.calretra.proxy.activity.EasyMenuActivity
import com.calretra.proxy.activity.EasyServersActivity
import com.calretra.proxy.activity.PingDelayActivity
import com.calretra.proxy.activity.WebViewActivity
import com.calretra.proxy.utility.Cache
import com.calretra.proxy.utility.NodeManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private var server: HttpServer? = null

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /**
     * Reads only the rows currently laid out, which is all three rows here.
     */
    private fun rowTexts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun serverListSelectsNode() {
        server = startServer()
        NodeManager.sync()
        val main = Robolectric.buildActivity(EasyMainActivity::class.java).setup().get()
        // Tapping the node area opens the server list.
        main.findViewById<View>(R.id.cl_node).performClick()
        val servers = open(nextActivity(main), EasyServersActivity::class.java)
        val list = servers.findViewById<RecyclerView>(R.id.rv_servers)
        // Rows follow the synced order. Before any ping run, each speed reads unknown delay.
        assertEquals(listOf("127.0.0.1", "127.0.0.2", "127.0.0.3"), rowTexts(list, R.id.tv_host))
        assertEquals(List(3) { "unknown delay" }, rowTexts(list, R.id.tv_speed))

        // Selecting row 2 shows a toast, finishes the list and starts main again, which then shows
        // the third node.
        list.getChildAt(2).performClick()
        assertEquals("Change VPN Node Success", ShadowToast.getTextOfLatestToast())
        assertTrue(servers.isFinishing)
        val shown = open(nextActivity(servers), EasyMainActivity::class.java)
        assertEquals("127.0.0.3", shown.findViewById<TextView>(R.id.tv_node).text)
    }

    @Test
    fun delayTestMeasuresNodes() {
        server = startServer()
        NodeManager.sync()
        val menu = Robolectric.buildActivity(EasyMenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.cl_ping).performClick()
        val ping = open(nextActivity(menu), PingDelayActivity::class.java)
        val list = ping.findViewById<RecyclerView>(R.id.rv_servers)
        // Delays are filled in by a background coroutine, so the test waits until all three rows
        // are present.
        waitUntil { list.childCount == 3 }
        // The row texts serve as the failure message.
        assertTrue(rowTexts(list, R.id.tv_speed).toString(), rowTexts(list, R.id.tv_speed).all { it.matches(Regex("\\d+ ms")) })
        assertTrue(NodeManager.getNodeList()!!.all { it.speed > 0 })

        // A node that doesn't answer shows "timeout"; the server list's fast row runs the test too.
        server!!.stop(0)
        // With the server stopped, the second run shows timeout for each node.
        val servers = Robolectric.buildActivity(EasyServersActivity::class.java).setup().get()
        // The fast row opens the delay test, where that row is hidden.
        servers.findViewById<View>(R.id.cl_fast).performClick()
        val again = open(nextActivity(servers), PingDelayActivity::class.java).findViewById<RecyclerView>(R.id.rv_servers)
        waitUntil { again.childCount == 3 }
        assertEquals(List(3) { "timeout" }, rowTexts(again, R.id.tv_speed))

        // Once Cache marks the VPN as running, the menu refuses the delay test with a toast.
        Cache.vpnIsRun(true)
        menu.findViewById<View>(R.id.cl_ping).performClick()
        assertEquals("Please Disconnect VPN First", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuSharesStoreLinkAndOpensPrivacy() {
        val menu = Robolectric.buildActivity(EasyMenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.cl_share).performClick()
        // The share entry copies this store link, and the store page loads it.
        val link = "http://play.google.com/store/apps/details?id=com.calretra.proxy"
        val clipboard = menu.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Successfully copied to clipboard", ShadowToast.getTextOfLatestToast())
        // Sharing also opens the store page in the web screen.
        val store = open(nextActivity(menu), WebViewActivity::class.java)
        assertEquals("Google Play", store.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(link, shadowOf(store.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        menu.findViewById<View>(R.id.cl_privacy).performClick()
        val privacy = open(nextActivity(menu), WebViewActivity::class.java)
        assertEquals("Privacy Policy", privacy.findViewById<TextView>(R.id.tv_title).text)
        // The back arrow finishes the page.
        privacy.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun webPageSendsNonHttpLinksOut() {
        val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val web = page.findViewById<WebView>(R.id.web_view)
        val client = shadowOf(web).webViewClient
        val target = "market://details?id=com.example"
        // Registers an app for the link as a browsable VIEW intent so the page has somewhere to
        // send it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(target)).addCategory(Intent.CATEGORY_BROWSABLE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example"; name = "Store" } }
        )
        // true means the web view does not load the link; the page starts a browsable VIEW intent
        // for it instead.
        assertTrue(client.shouldOverrideUrlLoading(web, request(target)))
        val sent = shadowOf(page).nextStartedActivity
        assertEquals(Uri.parse(target), sent.data)
        assertTrue(sent.hasCategory(Intent.CATEGORY_BROWSABLE))

        // https links return false, so the web view loads them itself.
        assertEquals(false, client.shouldOverrideUrlLoading(web, request("https://example.com/")))
    }

    /**
     * A main-frame GET with a user gesture and no headers, which is all that
     * shouldOverrideUrlLoading reads here.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
