// Stand-in for com.github.stfalcon:stfalcon-imageviewer (not served by Maven Central): loads one image into
// the viewer's ImageView.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
