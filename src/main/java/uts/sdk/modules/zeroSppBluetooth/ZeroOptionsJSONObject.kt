package uts.sdk.modules.zeroSppBluetooth

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JS-side options holding success and fail as UTSCallback values, each possibly null.
 */
open class ZeroOptionsJSONObject : UTSJSONObject() {

	open var success: UTSCallback? = null

	open var fail: UTSCallback? = null
}
