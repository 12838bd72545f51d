/*
 * Stand-in for the SPP device, which is not rebuilt. Robolectric's Bluetooth shadows are the
 * adapter and the device: install turns the adapter on, pairs one device and answers on its socket
 * by echoing back what reaches it. As Android does, it broadcasts the ACL link going up and down,
 * and drops the device from the paired ones once its bond is removed.
 */
package spp

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import org.robolectric.Shadows.shadowOf

object SppDevice {
	fun install(context: Context, name: String = "SPP Device", mac: String = "00:11:22:33:44:55"): BluetoothDevice {
		val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
		shadowOf(adapter).setEnabled(true)
		val device = adapter.getRemoteDevice(mac)
		shadowOf(device).setName(name)
		shadowOf(device).setCreatedBond(true)
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
		shadowOf(adapter).setBondedDevices(setOf(device))
		// Robolectric hands every caller the same socket
		val socket = device.createRfcommSocketToServiceRecord(null)
		val thread = Thread {
			val sink = shadowOf(socket).outputStreamSink
			val feeder = shadowOf(socket).inputStreamFeeder
			val buffer = ByteArray(1024)
			var linked = false
			while (true) {
				val unpaired = device.bondState == BluetoothDevice.BOND_NONE
				if (unpaired) shadowOf(adapter).setBondedDevices(emptySet())
				if (socket.isConnected != linked) {
					linked = socket.isConnected
					val action = if (linked) BluetoothDevice.ACTION_ACL_CONNECTED else BluetoothDevice.ACTION_ACL_DISCONNECTED
					context.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
				}
				if (sink.available() > 0) {
					val count = sink.read(buffer)
					feeder.write(buffer, 0, count)
					feeder.flush()
				} else if (unpaired && !linked) {
					return@Thread
				} else {
					Thread.sleep(10)
				}
			}
		}
		thread.isDaemon = true
		thread.start()
		return device
	}
}
