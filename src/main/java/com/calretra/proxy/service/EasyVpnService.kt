/*
 * Runs a VPN service that drives a V2RayPoint proxy core. onStartCommand dispatches start, stop or
 * status commands, start configures and runs the core's loop, and the core calls back through
 * V2RayCallback to build the tunnel in setup, protect sockets and request shutdown. Once built,
 * the tunnel's file descriptor is passed over a local socket to whatever listens at sock_path. Two
 * worker threads run alongside a started session: one counts seconds, reports traffic and ends the
 * session after three hours, and the other refreshes a traffic-rate notification every second.
 * State lives in vpn, mTimes and mIsStarted, and broadcastStatus publishes it.
 */
package com.calretra.proxy.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.net.TrafficStats
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.Toast
import com.calretra.proxy.R
import com.calretra.proxy.activity.EasyMainActivity
import com.calretra.proxy.utility.Api
import com.calretra.proxy.utility.Device
import com.calretra.proxy.utility.NodeManager
import com.calretra.proxy.utility.Tool
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import libv2ray.Libv2ray
import libv2ray.V2RayPoint
import libv2ray.V2RayVPNServiceSupportsSet

class EasyVpnService : VpnService() {
    /**
     * Holds the established tunnel, or null before setup, after shutdown, or while VPN consent is
     * missing.
     */
    private var vpn: ParcelFileDescriptor? = null
    /**
     * The core is created on first use, with a callback bound to this service instance.
     */
    private val v2ray: V2RayPoint by lazy { Libv2ray.newV2RayPoint(V2RayCallback()) }
    /**
     * The parent of filesDir, which is the app's own data directory. start passes it to the core
     * with a trailing slash.
     */
    private val packagePath: String by lazy { filesDir.parent }
    private val socketPath: String by lazy { File(packagePath, "sock_path").absolutePath }
    /**
     * Becomes true when start begins configuring the core and false in shutdown. Broadcasts can
     * therefore report a requested session even if the loop is not yet running.
     */
    private val mIsStarted = AtomicBoolean(false)
    /**
     * Elapsed session seconds. The counting thread writes it, broadcastStatus reads it, and
     * shutdown resets it to 0.
     */
    private var mTimes: Int = 0

    fun setup(parameters: String) {
        //Configure a builder while parsing the parameters.
        vpn?.close()
        vpn = null
        // A non-null result means the user has not yet granted VPN consent, so no tunnel is built
        // and vpn stays null.
        if (prepare(this) != null) {
            return
        }
        val builder = Builder()
        // Tokens are space-separated, and each is split on commas, with the first letter choosing
        // the setting. For example, "m,1500" sets MTU 1500, and "a,X,24" adds address X with
        // prefix 24. Unknown letters are ignored. An empty token, such as from a double space,
        // throws when read at it[0][0].
        parameters.split(" ").map { it.split(",") }.forEach {
            when (it[0][0]) {
                'm' -> {
                    // Parsing through Short means an MTU above 32767 throws NumberFormatException,
                    // which the callback's setup turns into -1.
                    builder.setMtu(it[1].toShort().toInt())
                }
                's' -> builder.addSearchDomain(it[1])
                'a' -> builder.addAddress(it[1], it[2].toInt())
                'r' -> builder.addRoute(it[1], it[2].toInt())
                'd' -> builder.addDnsServer(it[1])
            }
        }
        // Excluding this app's own package keeps its traffic outside the tunnel it creates.
        vpn = builder.setSession(packageName).addDisallowedApplication(packageName).establish()
        sendFd()
    }

    private fun sendFd() {
        thread {
            val fd = vpn?.fileDescriptor
            var tries = 0
            while (true) try {
                // Backoff doubles from one second: 1, 2, 4, 8, 16, 32 and 64 s. That gives seven
                // attempts, about 127 s of waiting, before the break.
                Thread.sleep(1000L shl tries)
                Log.d(packageName, "sendFd tries: $tries")
                LocalSocket().use { localSocket ->
                    localSocket.connect(LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM))
                    // The descriptor travels as ancillary data, which needs at least one ordinary
                    // byte, so a single byte is written with it.
                    localSocket.setFileDescriptorsForSend(arrayOf(fd))
                    localSocket.outputStream.write(42)
                }
                return@thread
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
                // This check runs after tries is incremented on earlier failures, so the attempt
                // with tries equal to 6 is the last.
                if (tries > 5) break
                tries += 1
            }
        }
    }

    /**
     * The core reaches back into the service through these methods, where 0 signals success and
     * non-zero signals failure.
     */
    private inner class V2RayCallback : V2RayVPNServiceSupportsSet {
        override fun onEmitStatus(l: Long, s: String?): Long {
            return 0
        }

        override fun prepare() = 0L

        /**
         * The boolean from VpnService.protect is mapped to 0 on success and 1 on failure, matching
         * the other callbacks.
         */
        override fun protect(l: Long) = if (this@EasyVpnService.protect(l.toInt())) 0L else 1L

        override fun shutdown(): Long {
            return try {
                this@EasyVpnService.shutdown()
                Log.d(TAG, "call shutdown at V2RayCallback()")
                0
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
                -1
            }
        }

        override fun setup(parameters: String): Long {
            return try {
                // Exceptions from setup, such as malformed parameters, are logged and reported as
                // -1 instead of reaching the core.
                this@EasyVpnService.setup(parameters)
                0
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
                -1
            }
        }
    }

    private fun shutdown() {
        Log.d(TAG, "shutdown func call")
        // The tunnel is closed before the core is stopped. The flags and mTimes are cleared before
        // broadcastStatus, so the final broadcast shows a stopped session with time 0.
        vpn?.close()
        vpn = null
        mIsStarted.set(false)
        if (v2ray.isRunning) {
            try {
                v2ray.stopLoop()
            } catch (e: Exception) {
                Log.d(TAG, e.toString())
            }
        }
        mTimes = 0
        broadcastStatus()
        // stopSelf does not interrupt the worker threads. Only onDestroy does that.
        stopSelf()
    }

    private fun start(hostConfig: String, host: String) {
        // Returning early keeps a repeated start command from reconfiguring a core that is already
        // running.
        if (v2ray.isRunning)
            return
        Log.d(TAG, hostConfig)
        Log.d(TAG, host)
        mIsStarted.set(true)
        v2ray.setPackageName("$packagePath/")
        v2ray.setPackageCodePath("${applicationInfo.nativeLibraryDir}/")
        v2ray.setConfigureFileContent(hostConfig)
        v2ray.setEnableLocalDNS(false)
        v2ray.setForwardIpv6(false)
        v2ray.setDomainName(host)
        v2ray.setProxyOnly(false)
        try {
            v2ray.runLoop()
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
        // If runLoop threw or exited without the core running, everything is torn down. Otherwise
        // listeners are told the session is up.
        if (!v2ray.isRunning) {
            shutdown()
            Log.d(TAG, "call shutdown at start()")
        } else {
            broadcastStatus()
        }
    }

    private var bgThread: Thread? = null
    private var changeNotificationThread: Thread? = null
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only a start command begins a session, so a status query or stop reports and notifies
        // nothing.
        val isStart = intent?.getIntExtra(key_command, status) == start
        // The thread is only replaced when none is alive, so repeated start commands do not create
        // a second counter.
        if (bgThread?.isAlive != true && isStart) {
            bgThread = thread {
                //Counting time
                val guid = Tool.md5(Device.getDeviceUniqueId() + Tool.timestamp())
                // These are device-wide totals, so the reported figures are bytes the whole device
                // moved since the session began.
                val rxTotal = TrafficStats.getTotalRxBytes()
                val txTotal = TrafficStats.getTotalTxBytes()
                var seconds = 0
                try {
                    while (!Thread.currentThread().isInterrupted) {
                        broadcastStatus()
                        Thread.sleep(1000)
                        mTimes = seconds
                        // The check runs before the increment, so reports go out after the first
                        // sleep with 0 seconds and then at 10, 20 and so on.
                        if (seconds % 10 == 0) {
                            Api.reportConnectNode(
                                    NodeManager.selectNode(), seconds,
                                    guid,
                                    TrafficStats.getTotalRxBytes() - rxTotal,
                                    TrafficStats.getTotalTxBytes() - txTotal
                            )
                        }
                        ++seconds
                        // maxSecondsPerConnection is 10800, so after 10800 one-second ticks the
                        // session is shut down and a toast is posted on the main thread. The loop
                        // itself ends only when interrupted.
                        if (seconds >= maxSecondsPerConnection) {
                            shutdown()
                            Log.d(TAG, "call shutdown at onStartCommand()")
                            val mainHandler = Handler(Looper.getMainLooper())
                            mainHandler.post {
                                Toast.makeText(
                                        this.applicationContext,
                                        "VPN Service stopped! Please re-connect!",
                                        Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // interrupted when the service is destroyed
                }
            }
        }
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationIntent = Intent(this, EasyMainActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                            Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // From Android O, a notification needs a channel. Re-creating an existing channel with the
        // same id is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel("vpn_service", "VPN Service", NotificationManager.IMPORTANCE_DEFAULT)
            mChannel.setShowBadge(true)
            mChannel.setDescription("VPN Service")
            mNotificationManager.createNotificationChannel(mChannel)
            if (changeNotificationThread?.isAlive != true && isStart) {
                // The title is fixed once, from the node selected when the thread starts.
                val title = "Ip:${NodeManager.selectNode()?.info?.ip} ☆${NodeManager.selectNode()?.info?.country}"
                changeNotificationThread = thread {
                    try {
                        var isStarted = false
                        var rx = TrafficStats.getTotalRxBytes()
                        var tx = TrafficStats.getTotalTxBytes()
                        while (!Thread.currentThread().isInterrupted) {
                            val rxNow = TrafficStats.getTotalRxBytes()
                            val txNow = TrafficStats.getTotalTxBytes()
                            // Each difference covers roughly one loop period, about a second, so
                            // the text shows per-second rates. The first pass compares readings
                            // taken moments apart.
                            val rxRate = Tool.formatBytes(rxNow - rx)
                            val txRate = Tool.formatBytes(txNow - tx)
                            val notification = Notification.Builder(this, "vpn_service")
                                    .setContentTitle(title)
                                    .setContentText("$rxRate↓ $txRate↑")
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentIntent(pendingIntent)
                                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                                    .setOnlyAlertOnce(true)
                                    .build()
                            // The first notification promotes the service to the foreground. Later
                            // ones reuse id 1 to update that same notification in place.
                            if (!isStarted) {
                                startForeground(1, notification)
                                isStarted = true
                            } else {
                                mNotificationManager.notify(1, notification)
                            }
                            Thread.sleep(1000)
                            rx = rxNow
                            tx = txNow
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "$e${e.stackTraceToString()}")
                    }
                }
            }
        } else {
            if (changeNotificationThread?.isAlive != true && isStart) {
                val title = "Ip:${NodeManager.selectNode()?.info?.ip} ☆${NodeManager.selectNode()?.info?.country}"
                changeNotificationThread = thread {
                    try {
                        var rx = TrafficStats.getTotalRxBytes()
                        var tx = TrafficStats.getTotalTxBytes()
                        while (!Thread.currentThread().isInterrupted) {
                            val rxNow = TrafficStats.getTotalRxBytes()
                            val txNow = TrafficStats.getTotalTxBytes()
                            val rxRate = Tool.formatBytes(rxNow - rx)
                            val txRate = Tool.formatBytes(txNow - tx)
                            // On releases before O, the builder takes no channel, and the
                            // notification is only posted with id 1, without startForeground.
                            val notification: Notification = Notification.Builder(this)
                                    .setContentTitle(title)
                                    .setContentText("$rxRate↓ $txRate↑")
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentIntent(pendingIntent)
                                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                                    .setOnlyAlertOnce(true)
                                    .build()
                            mNotificationManager.notify(1, notification)
                            Thread.sleep(1000)
                            rx = rxNow
                            tx = txNow
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "$e${e.stackTraceToString()}")
                    }
                }
            }
        }
        try {
            // A missing command extra defaults to status, and a null intent falls into else.
            // Either way, only a status broadcast is sent. Missing start extras become empty
            // strings.
            when (intent?.getIntExtra(key_command, status)) {
                start -> start(intent.getStringExtra(key_host_config) ?: "", intent.getStringExtra(key_host) ?: "")
                stop -> {
                    shutdown()
                    Log.d(TAG, "call shutdown at onStartCommand() when")
                }
                else -> {
                    broadcastStatus()
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The worker threads are interrupted before shutdown, so their sleeps end and they stop
        // broadcasting or updating the notification.
        bgThread?.interrupt()
        bgThread = null
        changeNotificationThread?.interrupt()   // cancel  forever
        changeNotificationThread = null
        shutdown()
        Log.d(TAG, "call shutdown at onDestroy()")
    }

    /**
     * Receivers filter on key_broadcast_action and read the running flag, elapsed seconds and
     * started flag.
     */
    private fun broadcastStatus() {
        val intent = Intent()
        intent.putExtra(key_running_status, v2ray.isRunning)
        intent.putExtra(key_running_time, mTimes)
        intent.putExtra(key_running_is_stated, mIsStarted.get())
        intent.action = key_broadcast_action
        sendBroadcast(intent)
    }

    companion object {
        private const val TAG = "v2ray"
        /**
         * Command codes carried in key_command, where status (0) is the default when the extra is
         * absent.
         */
        const val start = 1
        const val stop = 2
        const val status = 0
        const val key_command = "command"
        const val key_host_config = "hostConfig"
        const val key_host = "host"

        const val key_running_status = "runningStatus"
        const val key_running_time = "runningTime"
        const val key_running_is_stated = "isStated"
        const val key_broadcast_action = "com.zyf.flx.status"
        /**
         * Three hours, which is 10800 seconds.
         */
        const val maxSecondsPerConnection = 3 * 3600
    }
}
