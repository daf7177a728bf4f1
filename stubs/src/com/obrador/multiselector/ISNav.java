/*
 * Stand-in for the image selector's entry point (the selector library is not served by any
 * registry here): keeps the caller's ImageLoader and opens the selection list for a result.
 */
package com.obrador.multiselector;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obrador.multiselector.config.ISListConfig;

public final class ISNav {
    private static final ISNav INSTANCE = new ISNav();
    private ImageLoader imageLoader;

    private ISNav() {
    }

    public static ISNav getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    void displayImage(Context context, String path, ImageView imageView) {
        if (imageLoader != null) {
            imageLoader.displayImage(context, path, imageView);
        }
    }

    /**
     * The chosen paths come back to the fragment's onActivityResult as the string list "result".
     */
    public void toListActivity(Fragment fragment, ISListConfig config, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), ISListActivity.class)
                .putExtra(ISListActivity.EXTRA_CONFIG, config);
        fragment.startActivityForResult(intent, requestCode);
    }
}
