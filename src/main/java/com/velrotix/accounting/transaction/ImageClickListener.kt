package com.velrotix.accounting.transaction

import android.view.View
import c.e.a.e_2

/**
 * Each thumbnail gets its own listener bound to its list index.
 */
class ImageClickListener(
    private val adapter: e_2.a_2<*>,
    private val position: Int
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        adapter.a(position)
        adapter.b()
    }

}
