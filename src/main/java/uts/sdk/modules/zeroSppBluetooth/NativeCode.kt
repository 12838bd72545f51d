/*
 * Answers the zeroSppBluetooth plug-in's calls with Android's classic Bluetooth API, reporting
 * each options call through options.success with a ZeroSuccess or options.fail with a ZeroError
 * whose code is "-1" and whose type is dotted. connectSocket opens an RFCOMM socket on the single
 * socket thread and stores it, with its device, in shared volatile fields. sendBytesStringCommand,
 * loadBondedDevices, disconSocket and cancelBond read those fields, so a command needs a
 * successful connectSocket first. Connection changes reach connectionChangeCallback through a
 * receiver that registerBluetoothReceiver installs once and unregisterBluetoothReceiver removes.
 */
package uts.sdk.modules.zeroSppBluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.dcloud.uts.UTSAndroid
import java.util.UUID
import java.util.concurrent.Executors

object NativeCode {
    // Serial Port Profile
    private val SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    // The device's licence query
    const val LICENSE_COMMAND = "AA0100AB"

    // One thread does all socket work, off the calling thread and in the order asked
    private val socketThread = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }

    /**
     * Written on the socket thread and read on the caller's, hence volatile.
     */
    @Volatile
    private var socket: BluetoothSocket? = null
    /**
     * disconSocket clears socket but leaves this, so cancelBond still reaches the last connected
     * device.
     */
    @Volatile
    private var connectedDevice: BluetoothDevice? = null
    private var connectionChangeCallback: ((String, String?, String?) -> Unit)? = null
    /**
     * Makes a second register call, or an unregister with nothing registered, a no-op.
     */
    private var receiverRegistered = false

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            @Suppress("DEPRECATION")
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            // Any other action counts as a disconnect; the filter lets through only ACL_CONNECTED
            // and ACL_DISCONNECTED.
            val type = if (intent.action == BluetoothDevice.ACTION_ACL_CONNECTED) "connected" else "disconnected"
            connectionChangeCallback?.invoke(type, device?.name, device?.address)
        }
    }

    private fun error(type: String, message: String?) = ZeroError(code = "-1", type = type, message = message)

    private fun unavailable() = error("bluetooth.error.unavailable", "Bluetooth is not available")

    /**
     * Null when the host has no activity, since getAppContext is then null, or when there is no
     * Bluetooth service.
     */
    private fun adapter(): BluetoothAdapter? =
        (UTSAndroid.getAppContext()?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter

    fun initBluetooth(options: CallKotlinOptions) {
        val adapter = adapter()
        when {
            adapter == null -> options.fail(unavailable())
            !adapter.isEnabled -> options.fail(error("bluetooth.error.disabled", "Bluetooth is off"))
            else -> options.success(ZeroSuccess(code = 0, data = "success"))
        }
    }

    fun loadBondedDevices(options: CallKotlinOptions) {
        val adapter = adapter()
        if (adapter == null) {
            options.fail(unavailable())
            return
        }
        val devices = adapter.bondedDevices.map {
            // isConnected is true only for the bonded device whose address matches the last
            // connected device while that socket is still open.
            ZeroDevice(it.name, it.address, socket?.isConnected == true && it.address == connectedDevice?.address)
        }
        options.success(ZeroSuccess(code = 0, data = devices))
    }

    fun connectSocket(mac: String, options: CallKotlinOptions) {
        val adapter = adapter()
        if (adapter == null) {
            options.fail(unavailable())
            return
        }
        // checkBluetoothAddress wants six upper-case, colon-separated pairs: "00:11:22:33:44:55"
        // passes, but "00:11:22" and lower-case hex fail.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            options.fail(error("bluetooth.error.invalidMac", "Not a MAC address: $mac"))
            return
        }
        // connect blocks, so it runs on the socket thread, and success or fail is called from that
        // thread.
        socketThread.execute {
            try {
                val device = adapter.getRemoteDevice(mac)
                val newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                newSocket.connect()
                // Set only after connect returns, so a failed attempt leaves the earlier socket
                // and device in place.
                socket = newSocket
                connectedDevice = device
                options.success(ZeroSuccess(code = 0, data = mac))
            } catch (e: Exception) {
                options.fail(error("bluetooth.error.connectFailed", e.message))
            }
        }
    }

    fun sendBytesStringCommand(cmdBytesString: String, options: CallKotlinOptions) {
        // Spaces may separate bytes: "0a ff 10" becomes "0aff10".
        val hex = cmdBytesString.filterNot { it.isWhitespace() }
        // One read of the field, so the check and the queued write use the same socket even if
        // disconSocket runs between them.
        val current = socket
        // The format is checked before the connection, so "012" fails as invalidCommand even with
        // no socket.
        if (hex.isEmpty() || hex.length % 2 != 0 || hex.any { Character.digit(it, 16) < 0 }) {
            options.fail(error("bluetooth.error.invalidCommand", "Not a hex string: $cmdBytesString"))
        } else if (current == null || !current.isConnected) {
            options.fail(error("bluetooth.error.notConnected", "No open socket"))
        } else {
            // "0aff10" splits into "0a", "ff", "10" and gives the bytes 10, -1, 16; toByte wraps
            // 255 to -1.
            val bytes = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            socketThread.execute {
                try {
                    current.outputStream.write(bytes)
                    current.outputStream.flush()
                    val reply = ByteArray(1024)
                    // One read gives the reply, at most 1024 bytes, and blocks until the device
                    // sends something; -1 means the stream has ended.
                    val count = current.inputStream.read(reply)
                    if (count < 0) throw java.io.IOException("Socket closed")
                    // %02X prints a byte unsigned and in upper case, so 10, -1, 16 become
                    // "0AFF10".
                    val replyHex = reply.take(count).joinToString("") { "%02X".format(it) }
                    options.success(ZeroSuccess(code = 0, data = replyHex))
                } catch (e: Exception) {
                    options.fail(error("bluetooth.error.io", e.message))
                }
            }
        }
    }

    fun sendGetLicenseCommand(options: CallKotlinOptions) {
        sendBytesStringCommand(LICENSE_COMMAND, options)
    }

    fun disconSocket() {
        // Does nothing without a socket; connectedDevice is kept.
        socket?.close()
        socket = null
    }

    fun cancelBond() {
        // removeBond is hidden from the SDK
        connectedDevice?.let { it.javaClass.getMethod("removeBond").invoke(it) }
    }

    fun registerBluetoothReceiver() {
        if (receiverRegistered) return
        val filter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        UTSAndroid.getAppContext()?.registerReceiver(bluetoothReceiver, filter)
        receiverRegistered = true
    }

    fun setConnectionChangeCallback(callback: (String, String?, String?) -> Unit) {
        // Replaces any earlier callback, so only one listener is called.
        connectionChangeCallback = callback
    }

    fun unregisterBluetoothReceiver() {
        if (!receiverRegistered) return
        UTSAndroid.getAppContext()?.unregisterReceiver(bluetoothReceiver)
        receiverRegistered = false
    }
}
