/*
 * Stand-in for the image selector's settings (the selector library is not served by any registry
 * here): only the settings its caller gives.
 */
package com.obrador.multiselector.config;

import java.io.Serializable;

public class ISListConfig implements Serializable {
    public enum FileType { Image, Video }

    public boolean multiSelect;
    /**
     * Stored but never read by ISListActivity in this stub, so earlier selections are not carried
     * over to the next opening of the list, whatever this is set to.
     */
    public boolean rememberSelected;
    public int btnTextColor;
    public int statusBarColor;
    public String title = "";
    public int titleColor;
    public int titleBgColor;
    /**
     * Stored but never read in this stub: the list page shows no camera entry whether this is true
     * or false.
     */
    public boolean needCamera;
    public int maxNum = 9;
    public FileType fileType = FileType.Image;
    /** when set, the files in this folder are listed instead of the device's images or videos */
    public String readFilePath = "";

    public static class Builder {
        private final ISListConfig config = new ISListConfig();

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            config.rememberSelected = rememberSelected;
            return this;
        }

        public Builder btnTextColor(int color) {
            config.btnTextColor = color;
            return this;
        }

        public Builder statusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            config.titleColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            config.needCamera = needCamera;
            return this;
        }

        public Builder maxNum(int maxNum) {
            config.maxNum = maxNum;
            return this;
        }

        public Builder fileType(FileType fileType) {
            config.fileType = fileType;
            return this;
        }

        public Builder readFilePath(String readFilePath) {
            config.readFilePath = readFilePath;
            return this;
        }

        public ISListConfig build() {
            return config;
        }
    }
}
