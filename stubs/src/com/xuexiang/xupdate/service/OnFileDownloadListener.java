/*
 * Stand-in for XUpdate's download listener (XUpdate is not served by any registry here).
 */
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {
    void onStart();

    /** progress is the part done, 0 to 1; total is the size in bytes, or -1 when unknown. */
    void onProgress(float progress, long total);

    /** Returns true when the listener has dealt with the file itself, so it is not installed. */
    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
