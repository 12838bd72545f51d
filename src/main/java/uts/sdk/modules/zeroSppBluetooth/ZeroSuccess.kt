package uts.sdk.modules.zeroSppBluetooth

import io.dcloud.uts.UTSObject

/**
 * The payload of a successful call; data is whatever that call answers.
 */
open class ZeroSuccess (
  var code: Number? = null,
  var data: Any? = null,
) : UTSObject()
