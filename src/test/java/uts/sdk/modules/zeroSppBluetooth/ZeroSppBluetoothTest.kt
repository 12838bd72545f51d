/*
 * Drives the zeroSppBluetooth plug-in's ByJs calls under Robolectric against the paired "Meter"
 * device that SppDevice.install provides, and reads each outcome from a Results queue. It covers
 * adapter checks, the bonded list with its connected mark, connection failures, hex commands and
 * their replies, unpairing, and connection-change events until they are turned off. tearDown drops
 * the listener and the socket, so each test starts unconnected.
 */
package uts.sdk.modules.zeroSppBluetooth

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import spp.SppDevice
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class ZeroSppBluetoothTest {
	private val mac = "00:11:22:33:44:55"

	@Before
	fun setUp() {
		UTSAndroid.uniActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
	}

	@After
	fun tearDown() {
		// NativeCode is a singleton, so a socket or callback left here would carry into the next
		// test.
		offBleConnectionChangeByJs()
		disconSocketByJs()
	}

	private fun install() = SppDevice.install(UTSAndroid.getAppContext()!!, "Meter", mac)

	private fun connect() {
		val connected = Results()
		connectSocketByJs(mac, connected)
		assertEquals(mac, connected.success().data)
	}

	@Test
	fun initNeedsTheAdapterOn() {
		val off = Results()
		initBluetoothByJs(off)
		// Before install, the adapter is expected to be off.
		assertEquals("bluetooth.error.disabled", off.failType())
		install()
		val on = Results()
		initBluetoothByJs(on)
		assertEquals("success", on.success().data)
		// With no activity, getAppContext is null, so the adapter lookup fails as unavailable
		// rather than disabled.
		UTSAndroid.uniActivity = null
		val none = Results()
		initBluetoothByJs(none)
		assertEquals("bluetooth.error.unavailable", none.failType())
	}

	@Test
	fun listsPairedDevicesAndMarksTheConnectedOne() {
		install()
		fun devices(): List<List<Any?>> {
			val loaded = Results()
			loadBondedDevicesByJs(loaded)
			return (loaded.success().data as List<*>).map { (it as ZeroDevice).let { d -> listOf(d.name, d.mac, d.isConnected) } }
		}
		assertEquals(listOf(listOf("Meter", mac, false)), devices())
		connect()
		// The same device is now marked connected because its address matches the open socket's
		// device.
		assertEquals(listOf(listOf("Meter", mac, true)), devices())
	}

	@Test
	fun connectFailsOnMalformedMacOrRefusal() {
		val device = install()
		val malformed = Results()
		// Fails in checkBluetoothAddress before any socket work is queued.
		connectSocketByJs("00:11:22", malformed)
		assertEquals("bluetooth.error.invalidMac", malformed.failType())
		// The test expects a socket opened and closed here to make the next connection be refused.
		device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close()
		val refused = Results()
		connectSocketByJs(mac, refused)
		assertEquals("bluetooth.error.connectFailed", refused.failType())
	}

	@Test
	fun sendsCommandsAndAnswersTheReply() {
		install()
		val unconnected = Results()
		sendBytesStringCommandByJs("0102", unconnected)
		assertEquals("bluetooth.error.notConnected", unconnected.failType())
		connect()
		val sent = Results()
		// The spaces are dropped, and the device is expected to answer with the bytes it was sent,
		// printed in upper case as "0AFF10".
		sendBytesStringCommandByJs("0a ff 10", sent)
		assertEquals("0AFF10", sent.success().data)
		val license = Results()
		getLicenseCommandByJs(license)
		assertEquals(NativeCode.LICENSE_COMMAND, license.success().data)
		// A non-hex digit, an odd length and an empty string are each rejected before the socket
		// is used.
		for (bad in listOf("01g2", "012", "")) {
			val notHex = Results()
			sendBytesStringCommandByJs(bad, notHex)
			assertEquals("bluetooth.error.invalidCommand", notHex.failType())
		}
		disconSocketByJs()
		val closed = Results()
		// disconSocket nulled the socket, so the call fails as notConnected.
		sendBytesStringCommandByJs("0102", closed)
		assertEquals("bluetooth.error.notConnected", closed.failType())
	}

	@Test
	fun cancelBondUnpairsTheConnectedDevice() {
		val device = install()
		connect()
		cancelBondByJs()
		// cancelBond reaches the hidden removeBond by reflection on the last connected device.
		assertEquals(BluetoothDevice.BOND_NONE, device.bondState)
	}

	@Test
	fun reportsConnectionChangesUntilTurnedOff() {
		install()
		val events = LinkedBlockingQueue<BleConnectionEvent>()
		val callback = object : UTSCallback() {
			override fun invoke(vararg args: Any?) = events.put(args[0] as BleConnectionEvent)
		}
		onBleConnectionChangeByJs(callback)
		// Registering twice is expected to deliver one event per change, which the null at the
		// next check confirms.
		onBleConnectionChangeByJs(callback)
		connect()
		val event = awaitEvent(events)!!
		assertEquals(listOf("connected", "Meter", mac), listOf(event.type, event.deviceName, event.deviceMac))
		assertNull(awaitEvent(events, 100))
		offBleConnectionChangeByJs()
		disconSocketByJs()
		// After the listener is off, the disconnect gives no event within 300 ms.
		assertNull(awaitEvent(events, 300))
	}

	/**
	 * Broadcasts arrive on the main looper, so it is idled on each 10 ms pass; gives null when
	 * millis pass with no event.
	 */
	private fun awaitEvent(events: LinkedBlockingQueue<BleConnectionEvent>, millis: Long = 3000): BleConnectionEvent? {
		val end = System.currentTimeMillis() + millis
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle()
			events.poll()?.let { return it }
			Thread.sleep(10)
		}
		return null
	}

	@Test
	fun reportsAuthorized() {
		assertEquals("authorized", getBluetoothAuthorizationStatusByJs())
	}
}
