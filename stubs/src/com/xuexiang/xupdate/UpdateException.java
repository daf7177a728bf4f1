/*
 * Stand-in for XUpdate's failure (XUpdate is not served by any registry here), with its code.
 */
package com.xuexiang.xupdate;

public class UpdateException extends Exception {
    /** update() was given an entity that has no update */
    public static final int NO_NEW_VERSION = 2004;
    /** the prompt's download failed */
    public static final int DOWNLOAD_FAILED = 4000;

    private final int code;

    public UpdateException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UpdateException{code=" + code + ", message=" + getMessage() + "}";
    }
}
