/* Stand-in for androidx.recyclerview, which is not served here: a ViewGroup that can be created. */
package androidx.recyclerview.widget

import android.content.Context
import android.view.ViewGroup

open class RecyclerView(context: Context) : ViewGroup(context) {
	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}
