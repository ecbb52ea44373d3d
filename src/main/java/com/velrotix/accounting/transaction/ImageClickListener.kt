/*
 * Opens a shared full-screen image viewer at a fixed start index when the clicked view is tapped,
 * so one builder serves many thumbnails.
 */
package com.velrotix.accounting.transaction

import android.view.View
import com.stfalcon.imageviewer.StfalconImageViewer

class ImageClickListener(
    private val imageViewerBuilder: StfalconImageViewer.Builder<*>,
    private val position: Int
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        imageViewerBuilder.withStartPosition(position)
        imageViewerBuilder.show()
    }

}
