/*
 * Calls gwSystemShareByJs and checks, through the activity's recorded started intents, that it
 * opens a chooser wrapping an ACTION_SEND text/plain intent that carries the given text.
 */
package uts.sdk.modules.gwSystemShare

import android.app.Activity
import android.content.Intent
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GwSystemShareTest {
	@Test
	fun sharesTextThroughTheChooser() {
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		// The share is started from this activity, so its shadow records the intent.
		UTSAndroid.uniActivity = activity

		gwSystemShareByJs("hello there")

		val chooser = shadowOf(activity).nextStartedActivity
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		@Suppress("DEPRECATION")
		val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		assertEquals(Intent.ACTION_SEND, send.action)
		assertEquals("text/plain", send.type)
		assertEquals("hello there", send.getStringExtra(Intent.EXTRA_TEXT))
	}
}
