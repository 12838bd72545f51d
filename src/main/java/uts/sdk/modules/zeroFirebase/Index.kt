/*
 * Exposes four account actions: email registration, email login, password reset mail and Google
 * sign-in. Each action forwards to NativeCode only while the UTS Android activity exists and is
 * not finishing. Each builds a default ZeroError with code -1 first and gives NativeCode a
 * CallKotlinOptions holding a result callback and a failure callback. A null payload in either
 * callback becomes that default error. If the activity check fails, the same error is retyped to
 * activity.Error and sent to fail at once. The ByJs functions wrap a ZeroOptionsJSONObject in
 * ZeroOptions so JS callers reach the same paths.
 */
package uts.sdk.modules.zeroFirebase

import io.dcloud.uts.UTSAndroid
import uts.sdk.modules.zeroSppBluetooth.CallKotlinOptions
import uts.sdk.modules.zeroSppBluetooth.ZeroError
import uts.sdk.modules.zeroSppBluetooth.ZeroOptionsJSONObject

internal val registEmail = fun(
	mail: String,
	password: String,
	options: ZeroOptions,
) {
	// This is the default error for any null payload. Its code stays -1 on every path, and only
	// type and message change in the activity case.
	val error = ZeroError()
	error.code = "-1"
	error.type = "network.error.-1"
	error.message = "未知异常";
	// Native work starts only with a live, non-finishing activity. Otherwise control falls through
	// to the activity error below.
	if (UTSAndroid.uniActivity != null && !UTSAndroid.uniActivity!!.isFinishing) {
		NativeCode.registEmail(mail, password, CallKotlinOptions(fun(success: Any?) {
			// A null success payload is treated as a failure: fail receives the default
			// network.error.-1 error, and success is then cleared on the shared options object.
			if (success == null) {
				if (options.fail != null) {
					options.fail?.invoke(error)
				}
				options.success = null
				return
			}
			if (options.success != null) {
				options.success?.invoke(success)
			}
			// After success is cleared, a later success callback on this options object invokes
			// nothing.
			options.success = null
		}, fun(failRes: Any?) {
			// A null failure payload also gets the default error. Here success is cleared rather
			// than fail, so fail remains set.
			if (failRes == null) {
				if (options.fail != null) {
					options.fail?.invoke(error)
				}
				options.success = null
				return
			}
			if (options.fail != null) {
				options.fail?.invoke(failRes)
			}
			// fail is cleared only after a non-null failure payload has been delivered.
			options.fail = null
		}))
		// Returning here keeps the activity error below from also firing.
		return
	}
	// Only type and message are overwritten, so a caller still sees code -1.
	error.type = "activity.Error"
	error.message = "Activity状态异常"
	if (options.fail != null) {
		options.fail?.invoke(error)
	}
	options.fail = null
}

/**
 * Same guard and callback handling as registEmail, with mail and password sent to
 * NativeCode.loginEmail.
 */
internal val loginEmail = fun(
	mail: String,
	password: String,
	options: ZeroOptions,
) {
	val error = ZeroError()
	error.code = "-1"
	error.type = "network.error.-1"
	error.message = "未知异常";
	if (UTSAndroid.uniActivity != null && !UTSAndroid.uniActivity!!.isFinishing) {
		NativeCode.loginEmail(mail, password, CallKotlinOptions(fun(success: Any?) {
			if (success == null) {
				if (options.fail != null) {
					options.fail?.invoke(error)
				}
				options.success = null
				return
			}
			if (options.success != null) {
				options.success?.invoke(success)
			}
			options.success = null
		}, fun(failRes: Any?) {
			if (failRes == null) {
				if (options.fail != null) {
					options.fail?.invoke(error)
				}
				options.success = null
				return
			}
			if (options.fail != null) {
				options.fail?.invoke(failRes)
			}
			options.fail = null
		}))
		return
	}
	error.type = "activity.Error"
	error.message = "Activity状态异常"
	if (options.fail != null) {
		options.fail?.invoke(error)
	}
	options.fail = null
}

/**
 * Same flow as registEmail, but only the mail address goes to NativeCode.
 */
internal val sendPasswordResetEmail = fun(
	mail: String,
	options: ZeroOptions,
) {
	val error = ZeroError()
	error.code = "-1"
	error.type = "network.error.-1"
	error.message = "未知异常";
	if (UTSAndroid.uniActivity != null && !UTSAndroid.uniActivity!!.isFinishing) {
		NativeCode.sendPasswordResetEmail(mail, CallKotlinOptions(fun(success: Any?) {
			if (success == null) {
				if (options.fail != null) {
					options.fail?.invoke(error)
				}
				options.success = null
				return
			}
			if (options.success != null) {
				options.success?.invoke(success)
			}
			options.success = null
		}, fun(failRes: Any?) {
			if (failRes == null) {
				if (options.fail != null) {
					options.fail?.invoke(error)
				}
				options.success = null
				return
			}
			if (options.fail != null) {
				options.fail?.invoke(failRes)
			}
			options.fail = null
		}))
		return
	}
	error.type = "activity.Error"
	error.message = "Activity状态异常"
	if (options.fail != null) {
		options.fail?.invoke(error)
	}
	options.fail = null
}

/**
 * Takes no input besides options. Null payloads and a missing activity map to the same errors as
 * the email actions.
 */
internal val signInGoogle = fun(
	options: ZeroOptions,
) {
	val error = ZeroError()
	error.code = "-1"
	error.type = "network.error.-1"
	error.message = "未知异常";
	if (UTSAndroid.uniActivity != null && !UTSAndroid.uniActivity!!.isFinishing) {
		NativeCode.signInGoogle(CallKotlinOptions(fun(success: Any?) {
			if (success == null) {
				if (options.fail != null) {
					options.fail?.invoke(error)
				}
				options.success = null
				return
			}
			if (options.success != null) {
				options.success?.invoke(success)
			}
			options.success = null
		}, fun(failRes: Any?) {
			if (failRes == null) {
				if (options.fail != null) {
					options.fail?.invoke(error)
				}
				options.success = null
				return
			}
			if (options.fail != null) {
				options.fail?.invoke(failRes)
			}
			options.fail = null
		}))
		return
	}
	error.type = "activity.Error"
	error.message = "Activity状态异常"
	if (options.fail != null) {
		options.fail?.invoke(error)
	}
	options.fail = null
}

/**
 * Each wrapper callback reads options.success or options.fail only when it is called. If the JS
 * object lacks that handler, the result is dropped silently.
 */
internal fun registEmailByJs(
	email: String,
	password: String,
	options: ZeroOptionsJSONObject,
) {
	return registEmail(email, password, ZeroOptions(fun(res: Any?) {
		val success = options.success
		if (success != null) {
			success(res)
		}
	}, fun(err: Any?) {
		val fail = options.fail
		if (fail != null) {
			fail(err)
		}
	}))
}

/**
 * Same adaptation as registEmailByJs, routed to loginEmail.
 */
internal fun loginEmailByJs(
	email: String,
	password: String,
	options: ZeroOptionsJSONObject,
) {
	return loginEmail(email, password, ZeroOptions(fun(res: Any?) {
		val success = options.success
		if (success != null) {
			success(res)
		}
	}, fun(err: Any?) {
		val fail = options.fail
		if (fail != null) {
			fail(err)
		}
	}))
}

/**
 * Same adaptation, routed to sendPasswordResetEmail.
 */
internal fun sendPasswordResetEmailByJs(
	email: String,
	options: ZeroOptionsJSONObject,
) {
	return sendPasswordResetEmail(email, ZeroOptions(fun(res: Any?) {
		val success = options.success
		if (success != null) {
			success(res)
		}
	}, fun(err: Any?) {
		val fail = options.fail
		if (fail != null) {
			fail(err)
		}
	}))
}

/**
 * Same adaptation, routed to signInGoogle.
 */
internal fun signInGoogleByJs(
	options: ZeroOptionsJSONObject,
) {
	return signInGoogle(ZeroOptions(fun(res: Any?) {
		val success = options.success
		if (success != null) {
			success(res)
		}
	}, fun(err: Any?) {
		val fail = options.fail
		if (fail != null) {
			fail(err)
		}
	}))
}
