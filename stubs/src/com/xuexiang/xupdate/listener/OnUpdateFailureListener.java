/*
 * Stand-in for XUpdate's failure listener (XUpdate is not served by any registry here).
 */
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.UpdateException;

public interface OnUpdateFailureListener {
    void onFailure(UpdateException error);
}
