package uts.sdk.modules.zeroSppBluetooth

import io.dcloud.uts.UTSObject

/**
 * The payload of a failed call; type has a dotted form such as network.error.-1.
 */
open class ZeroError (
  var code: String? = null,
  var type: String? = null,
  var message: String? = null,
) : UTSObject()
