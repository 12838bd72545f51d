/*
 * Device record with optional name, MAC and connection flag, all defaulting to null.
 */
package uts.sdk.modules.zeroSppBluetooth

import io.dcloud.uts.UTSObject

open class ZeroDevice (
  var name: String? = null,
  var mac: String? = null,
  var isConnected: Boolean? = null,
) : UTSObject()
