package uts.sdk.modules.zeroSppBluetooth

import io.dcloud.uts.UTSObject

/**
 * Caller callbacks, both optional; the Index wrappers null them out after use.
 */
open class ZeroOptions (
  var success: ((success: ZeroSuccess) -> Unit)? = null,
  var fail: ((error: ZeroError) -> Unit)? = null,
) : UTSObject()
