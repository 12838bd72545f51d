/*
 * Passes the share text straight to GWSystemShareTools.systemShare with no checks.
 */
package uts.sdk.modules.gwSystemShare

internal val gwSystemShare = fun(shareText: String) {
	GWSystemShareTools.systemShare(shareText)
}

internal fun gwSystemShareByJs(shareText: String): Unit {
	return gwSystemShare(shareText)
}
