/*
 * Stand-in for XUpdate's network interface (XUpdate is not served by any registry here): the app
 * registers its own implementation, which the update prompt downloads through.
 */
package com.xuexiang.xupdate.proxy;

import java.io.File;

public interface IUpdateHttpService {
    void download(String url, String path, String fileName, DownloadCallback callback);

    interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
