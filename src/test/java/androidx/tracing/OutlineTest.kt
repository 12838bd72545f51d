/*
 * Checks under Robolectric that each static m overload of Trace$$ExternalSyntheticApiModelOutline0
 * hands back what it wraps. These are a TracingConfig builder keeping its mode, an object whose
 * slice is the same Slice, and a WebMessage with the given data and port array. The seven-argument
 * m leaves textSize in the view's attribute source map, and doNothing is called only to run it.
 */
package androidx.tracing

import android.app.Activity
import android.app.slice.Slice
import android.app.slice.SliceSpec
import android.net.Uri
import android.view.View
import android.webkit.WebMessagePort
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class OutlineTest {
	@Test
	fun eachOutlineReturnsOrAppliesWhatItWraps() {
		val config = `Trace$$ExternalSyntheticApiModelOutline0`.m().setTracingMode(android.webkit.TracingConfig.RECORD_CONTINUOUSLY).build()
		assertEquals(android.webkit.TracingConfig.RECORD_CONTINUOUSLY, config.tracingMode)

		val slice = Slice.Builder(Uri.parse("content://a/b"), SliceSpec("action", 1)).build()
		assertSame(slice, `Trace$$ExternalSyntheticApiModelOutline0`.m(slice).slice)

		val ports = arrayOf<WebMessagePort>()
		val message = `Trace$$ExternalSyntheticApiModelOutline0`.m("hi", ports)
		assertEquals("hi", message.data)
		assertSame(ports, message.ports)

		val context = Robolectric.buildActivity(Activity::class.java).setup().get()
		val recyclerView = RecyclerView(context)
		val styleable = intArrayOf(android.R.attr.textSize)
		val typedArray = context.obtainStyledAttributes(null, styleable, 0, android.R.style.TextAppearance_Large)
		// View records attribute sources only while this static debug flag is on; with it off, the
		// map would stay empty and the assertion would fail.
		ReflectionHelpers.setStaticField(View::class.java, "sDebugViewAttributes", true)
		`Trace$$ExternalSyntheticApiModelOutline0`.m(recyclerView, context, styleable, null, typedArray, 0, android.R.style.TextAppearance_Large)
		assertEquals(setOf(android.R.attr.textSize), recyclerView.attributeSourceResourceMap.keys)
		typedArray.recycle()
		`Trace$$ExternalSyntheticApiModelOutline0`.doNothing()
	}
}
