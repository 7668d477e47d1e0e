/*
 * Callback invoked once the content load step has finished.
 */
package com.torbelor.donghang.oaz6.version;

public interface OnHotVersionListener {
    /**
     * 加载文件成功
     */
    void onLoadSuccess();
}
