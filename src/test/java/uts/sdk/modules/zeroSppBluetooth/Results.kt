package uts.sdk.modules.zeroSppBluetooth

import io.dcloud.uts.UTSCallback
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** JS options whose success and fail both hand their payload to the test. */
class Results : ZeroOptionsJSONObject() {
	private val queue = LinkedBlockingQueue<Any>()

	init {
		val take = object : UTSCallback() {
			override fun invoke(vararg args: Any?) = queue.put(args[0]!!)
		}
		success = take
		fail = take
	}

	fun next(): Any = queue.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no callback")

	fun success() = next() as ZeroSuccess

	fun failType() = (next() as ZeroError).type
}
