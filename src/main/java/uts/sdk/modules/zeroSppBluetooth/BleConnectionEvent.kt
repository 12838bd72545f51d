/*
 * Event data handed to connection-change listeners; only type is required, device fields may be
 * null.
 */
package uts.sdk.modules.zeroSppBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class BleConnectionEvent(
  @JsonNotNull var type: String,
  var deviceName: String? = null,
  var deviceMac: String? = null,
  var deviceUuid: String? = null,
) : UTSObject()
