/*
 * Two non-null callbacks that each Index wrapper builds and passes to NativeCode.
 */
package uts.sdk.modules.zeroSppBluetooth

import io.dcloud.uts.UTSObject

open class CallKotlinOptions(
  var success: (success: ZeroSuccess) -> Unit,
  var fail: (error: ZeroError) -> Unit
) : UTSObject()
