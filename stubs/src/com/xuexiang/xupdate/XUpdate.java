/*
 * Stand-in for XUpdate's entry point (XUpdate is not served by any registry here): the global
 * settings that AppBase makes at start, and newBuild for an update prompt. Only the calls the app
 * makes. The settings for checking (get or post, wifi only, automatic mode, request params, silent
 * install) are kept, since the app checks for updates itself and hands the prompt its result.
 */
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.util.Map;
import java.util.TreeMap;

public final class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();

    Application context;
    boolean debug;
    /**
     * These four flags and params are only stored: nothing in this stub reads them, whereas
     * XUpdate applies them when it checks for an update and installs it.
     */
    boolean wifiOnly;
    boolean get;
    boolean autoMode;
    boolean silentInstall;
    final Map<String, Object> params = new TreeMap<>();
    OnUpdateFailureListener failureListener;
    IUpdateHttpService httpService;

    private XUpdate() {
    }

    public static XUpdate get() {
        return INSTANCE;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean get) {
        this.get = get;
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    public XUpdate supportSilentInstall(boolean silentInstall) {
        this.silentInstall = silentInstall;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public void init(Application application) {
        this.context = application;
    }

    static void onFailure(UpdateException error) {
        if (INSTANCE.debug) {
            Log.d("XUpdate", "update failed: " + error);
        }
        if (INSTANCE.failureListener != null) {
            INSTANCE.failureListener.onFailure(error);
        }
    }
}
