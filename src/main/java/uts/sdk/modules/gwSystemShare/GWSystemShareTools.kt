package uts.sdk.modules.gwSystemShare

import android.content.Intent
import io.dcloud.uts.UTSAndroid

object GWSystemShareTools {
	// Opens Android's share sheet over the current uni-app activity.
	fun systemShare(shareText: String) {
		val send = Intent(Intent.ACTION_SEND)
			.setType("text/plain")
			.putExtra(Intent.EXTRA_TEXT, shareText)
		UTSAndroid.getUniActivity()?.startActivity(Intent.createChooser(send, null))
	}
}
