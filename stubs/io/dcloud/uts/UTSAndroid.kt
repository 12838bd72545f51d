/*
 * Stand-in for uni-app's runtime (io.dcloud.uts), which can't be had here: only the members that
 * the plug-ins call. The host (Robolectric in the tests and the start) sets uniActivity.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
	@get:JvmName("uniActivity")
	@set:JvmName("uniActivity")
	var uniActivity: Activity? = null

	fun getUniActivity(): Activity? = uniActivity

	fun getAppContext(): Context? = uniActivity?.applicationContext
}

open class UTSObject

open class UTSJSONObject : UTSObject()

/** A JS function handed to native code; the host says what invoking it does. */
abstract class UTSCallback {
	var fnJS: Any? = null

	abstract operator fun invoke(vararg args: Any?): Any?
}

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

object console {
	fun log(vararg args: Any?) = println(args.joinToString(" "))
}
