package uts.sdk.modules.zeroFirebase

import io.dcloud.uts.UTSObject

/**
 * Either callback may be omitted; both take any payload, a ZeroSuccess or a ZeroError.
 */
open class ZeroOptions (
  var success: ((res: Any?) -> Unit)? = null,
  var fail: ((err: Any?) -> Unit)? = null,
) : UTSObject()
