/*
 * Stand-in for the image selector's loader (the selector library is not served by any registry
 * here): the caller's code that shows one listed path in an ImageView.
 */
package com.obrador.multiselector;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
