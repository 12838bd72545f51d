/*
 * The start: it does the host's (uni-app's) part under Robolectric and no more. It builds an
 * Activity, hands it to UTSAndroid, installs the SPP device stand-in and calls the …ByJs functions
 * that -Djs names, each with the words after it as its string arguments; options and callbacks
 * print their payload, and each call's result is awaited before the next call. -Dgoogle names the
 * Google account picked in the sign-in sheet (none: the sheet is dismissed).
 *   mvn -q test -Pstart -Djs="zeroFirebase.registEmailByJs a@b.c secret1; zeroFirebase.loginEmailByJs a@b.c secret1"
 */
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.credentials.CredentialManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import spp.SppDevice
import uts.sdk.modules.zeroSppBluetooth.ZeroOptionsJSONObject
import java.lang.reflect.Modifier
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class HostStart {
	private val results = LinkedBlockingQueue<Any>()

	private fun printer(label: String) = object : UTSCallback() {
		override fun invoke(vararg args: Any?) {
			println("  $label: ${show(args.firstOrNull())}")
			results.put(label)
		}
	}

	private fun show(value: Any?): String = when (value) {
		is UTSObject -> value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
			.joinToString(", ", "${value.javaClass.simpleName}(", ")") { it.isAccessible = true; "${it.name}=${show(it.get(value))}" }
		is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
		else -> value.toString()
	}

	private fun idleFor(millis: Long, done: () -> Boolean = { false }) {
		val end = System.currentTimeMillis() + millis
		while (!done() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle()
			Thread.sleep(10)
		}
	}

	@Test
	fun start() {
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		UTSAndroid.uniActivity = activity
		SppDevice.install(UTSAndroid.getAppContext()!!)
		CredentialManager.chosenAccount = System.getProperty("google").takeUnless { it.isNullOrBlank() }
		for (call in System.getProperty("js").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
			val words = call.split(Regex("\\s+"))
			val (module, name) = words[0].split('.')
			val function = Class.forName("uts.sdk.modules.$module.IndexKt").methods.first { it.name == name }
			val strings = words.drop(1).iterator()
			var awaited = 0
			val args = function.parameterTypes.map {
				when (it) {
					String::class.java -> strings.next()
					UTSCallback::class.java -> printer("event")
					else -> ZeroOptionsJSONObject().apply { awaited++; success = printer("success"); fail = printer("fail") }
				}
			}
			println("> $call")
			results.clear()
			function.invoke(null, *args.toTypedArray())?.let { if (it != Unit) println("  returns: ${show(it)}") }
			idleFor(10_000) { results.size >= awaited }
			idleFor(50)
			shadowOf(activity).nextStartedActivity?.let {
				@Suppress("DEPRECATION")
				val inner = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
				println("  opened: ${it.action} of ${inner?.action} ${inner?.type}: ${inner?.getStringExtra(Intent.EXTRA_TEXT)}")
			}
		}
	}
}
