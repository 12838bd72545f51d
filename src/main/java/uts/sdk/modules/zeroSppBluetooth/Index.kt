/*
 * Wraps NativeCode calls so that each result reaches the caller's ZeroOptions callbacks. Each
 * request function builds a default ZeroError, wraps the caller's success and fail in lambdas that
 * guard against null results and clear callbacks after use, and passes them as CallKotlinOptions
 * to one NativeCode call. The ByJs functions turn ZeroOptionsJSONObject or UTSCallback arguments
 * into the Kotlin forms and delegate. Connection listening keeps one shared callback in
 * connectionChangeCallback: onBleConnectionChange sets it and registers with NativeCode,
 * offBleConnectionChange clears it and unregisters, and the most recent registration wins.
 */
package uts.sdk.modules.zeroSppBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console

// 全局变量用于保存连接监听回调
var connectionChangeCallback: ((BleConnectionEvent) -> Unit)? = null

/**
 * A null success reports the default error through fail. Either way success is then cleared, so a
 * second success call does nothing.
 */
val initBluetooth = fun(options: ZeroOptions): Unit {
    var error = ZeroError()
    error.code = "-1"
    error.type = "network.error.-1"
    error.message = "未知异常"
    // a missing result is reported through fail with the default error
    val successCallback: (ZeroSuccess?) -> Unit = { success ->
        if (success == null) {
            options.fail?.let { callback -> callback(error) }
        } else {
            options.success?.let { callback -> callback(success) }
        }
        options.success = null
    };
    // A null error also reports the default error but clears success. A real error clears fail and
    // leaves success in place, so a later success can still arrive. For example, an error then a
    // success reaches both callbacks, while two errors reach fail only once.
    val failCallback: (ZeroError?) -> Unit = { err ->
        if (err == null) {
            options.fail?.let { callback -> callback(error) }
            options.success = null
        } else {
            options.fail?.let { callback -> callback(err) }
            options.fail = null
        }
    };
    // This compiles because a function taking ZeroSuccess? is a subtype of one taking ZeroSuccess.
    val option = CallKotlinOptions(successCallback, failCallback);
    NativeCode.initBluetooth(option)
}

/**
 * Takes no callbacks, so the caller gets no result or error from this call.
 */
val disconSocket = fun(): Unit {
     NativeCode.disconSocket()
}

val cancelBond = fun(): Unit {
     NativeCode.cancelBond()
}

/**
 * Same callback wrapping and default error as initBluetooth; only the NativeCode call differs.
 */
val getLicenseCommand = fun(options: ZeroOptions): Unit {
    var error = ZeroError()
    error.code = "-1"
    error.type = "network.error.-1"
    error.message = "未知异常"
    val successCallback: (ZeroSuccess?) -> Unit = { success ->
        if (success == null) {
            options.fail?.let { callback -> callback(error) }
        } else {
            options.success?.let { callback -> callback(success) }
        }
        options.success = null
    };
    val failCallback: (ZeroError?) -> Unit = { err ->
        if (err == null) {
            options.fail?.let { callback -> callback(error) }
            options.success = null
        } else {
            options.fail?.let { callback -> callback(err) }
            options.fail = null
        }
    };
    val option = CallKotlinOptions(successCallback, failCallback);
    NativeCode.sendGetLicenseCommand(option)
}

/**
 * mac is passed unchanged to NativeCode, so checking it is left to the native side.
 */
val connectSocket = fun(mac: String, options: ZeroOptions): Unit {
    var error = ZeroError()
    error.code = "-1"
    error.type = "network.error.-1"
    error.message = "未知异常"

    val successCallback: (ZeroSuccess?) -> Unit = { success ->
        if (success == null) {
            options.fail?.let { callback -> callback(error) }
        } else {
            options.success?.let { callback -> callback(success) }
        }
        options.success = null
    };
    val failCallback: (ZeroError?) -> Unit = { err ->
        if (err == null) {
            options.fail?.let { callback -> callback(error) }
            options.success = null
        } else {
            options.fail?.let { callback -> callback(err) }
            options.fail = null
        }
    };

    val option = CallKotlinOptions(successCallback, failCallback);
    NativeCode.connectSocket(mac, option)
}

/**
 * Same wrapping as initBluetooth, including the "network.error.-1" default for null results.
 */
val loadBondedDevices = fun(options: ZeroOptions): Unit {
    var error = ZeroError()
    error.code = "-1"
    error.type = "network.error.-1"
    error.message = "未知异常"
    val successCallback: (ZeroSuccess?) -> Unit = { success ->
        if (success == null) {
            options.fail?.let { callback -> callback(error) }
        } else {
            options.success?.let { callback -> callback(success) }
        }
        options.success = null
    };
    val failCallback: (ZeroError?) -> Unit = { err ->
        if (err == null) {
            options.fail?.let { callback -> callback(error) }
            options.success = null
        } else {
            options.fail?.let { callback -> callback(err) }
            options.fail = null
        }
    };
    val option = CallKotlinOptions(successCallback, failCallback);
    NativeCode.loadBondedDevices(option)
}

val sendBytesStringCommand = fun(cmdBytesString: String, options: ZeroOptions): Unit {
    var error = ZeroError()
    error.code = "-1"
    // Unlike the other wrappers, the null-result default here uses -2 in its type and a different
    // message, so this command's null failures can be told apart.
    error.type = "network.error.-2"
    error.message = "未知异常2"

    val successCallback: (ZeroSuccess?) -> Unit = { success ->
        if (success == null) {
            options.fail?.let { callback -> callback(error) }
        } else {
            options.success?.let { callback -> callback(success) }
        }
        options.success = null
    };

    val failCallback: (ZeroError?) -> Unit = { err ->
        if (err == null) {
            options.fail?.let { callback -> callback(error) }
            options.success = null
        } else {
            options.fail?.let { callback -> callback(err) }
            options.fail = null
        }
    };

    val option = CallKotlinOptions(successCallback, failCallback);
    NativeCode.sendBytesStringCommand(cmdBytesString, option)
}

// 注册蓝牙连接变化监听
val onBleConnectionChange = fun(callback: (BleConnectionEvent) -> Unit): Unit {
    // Each call replaces the one stored callback and registers with NativeCode again. The native
    // listener reads the global when an event arrives, so a later registration or off affects
    // events from listeners set up earlier too.
    console.log("Android UTS Index.uts ---  onBleConnectionChange")
    // 保存回调
	connectionChangeCallback = callback
	
	// 注册蓝牙连接变化广播接收器
	NativeCode.registerBluetoothReceiver()
	
	// 设置连接变化监听器
	NativeCode.setConnectionChangeCallback({ type, deviceName, deviceMac ->
		if (connectionChangeCallback != null) {
			// Only three values are passed, so deviceUuid always stays null in these events.
			connectionChangeCallback?.invoke(BleConnectionEvent(type, deviceName, deviceMac))
		}
	})
}

// 取消注册蓝牙连接变化监听
val offBleConnectionChange = fun(): Unit {
    // After this, events reaching the native listener find the global is null and are dropped. The
    // listener set through setConnectionChangeCallback is not removed here.
    console.log("Android UTS Index.uts ---  offBleConnectionChange")
	// 清除回调
	connectionChangeCallback = null
	
	// 取消注册
	NativeCode.unregisterBluetoothReceiver()
}

// 获取蓝牙授权状态（Android默认返回已授权）
val getBluetoothAuthorizationStatus = fun(): String {
    console.log("Android UTS Index.uts ---  getBluetoothAuthorizationStatus")
	// Fixed value; no platform permission is checked.
	return "authorized"
}

// ----------------------- js实现 --------------

fun initBluetoothByJs(options: ZeroOptionsJSONObject): Unit {
    // JS callbacks may be absent; ?.invoke skips them and the result is discarded.
    initBluetooth(ZeroOptions({ success ->
        options.success?.invoke(success)
    }, { error ->
        options.fail?.invoke(error)
    }))
}

fun disconSocketByJs(): Unit {
    disconSocket()
}

fun cancelBondByJs(): Unit {
    cancelBond()
}

/**
 * Adapts the JS options the same way as initBluetoothByJs.
 */
fun getLicenseCommandByJs(options: ZeroOptionsJSONObject): Unit {
    getLicenseCommand(ZeroOptions({ success -> options.success?.invoke(success)
    }, { error ->
        options.fail?.invoke(error)
    }))
}

/**
 * Adapts the JS options like initBluetoothByJs and passes mac through as given.
 */
fun connectSocketByJs(mac: String, options: ZeroOptionsJSONObject): Unit {
    connectSocket(mac, ZeroOptions({ success -> options.success?.invoke(success)
    }, { error ->
        options.fail?.invoke(error)
    }))
}

fun loadBondedDevicesByJs(options: ZeroOptionsJSONObject): Unit {
    loadBondedDevices(ZeroOptions({ success -> options.success?.invoke(success)
    }, { error ->
        options.fail?.invoke(error)
    }))
}

/**
 * Adapts the JS options like initBluetoothByJs and passes cmdBytesString through as given.
 */
fun sendBytesStringCommandByJs(cmdBytesString: String, options: ZeroOptionsJSONObject): Unit {
    sendBytesStringCommand(cmdBytesString, ZeroOptions({ success ->
        options.success?.invoke(success)
    }, { error ->
        options.fail?.invoke(error)
    }))
}

fun onBleConnectionChangeByJs(callback: UTSCallback): Unit {
    var fnJS = callback.fnJS;
	if (fnJS == null) {
		// cache the wrapper on the callback so the same function is reused
		callback.fnJS = fun(event: BleConnectionEvent) { callback.invoke(event) }
		fnJS = callback.fnJS;
	}
	// The cast only checks that fnJS is a one-argument function. A value already in fnJS is reused
	// without checking its parameter type.
	@Suppress("UNCHECKED_CAST")
	onBleConnectionChange(fnJS as (BleConnectionEvent) -> Unit)
}

fun offBleConnectionChangeByJs(): Unit {
    offBleConnectionChange()
}

fun getBluetoothAuthorizationStatusByJs(): String {
    return getBluetoothAuthorizationStatus()
}
