// Stand-in for the Baidu device-id SDK's result callback (com.baidu.helios), which no registry here serves.
package com.baidu.helios;

public interface OnGetIdResultCallback<T> {
    /** The id, or null when there is none; code 0 on success, -1 otherwise. */
    void onResult(T result, int code);
}
