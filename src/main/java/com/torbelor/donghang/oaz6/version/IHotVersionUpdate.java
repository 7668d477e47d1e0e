/*
 * Contract for deciding whether web content needs updating, and for loading it with a completion
 * callback.
 */
package com.torbelor.donghang.oaz6.version;

public interface IHotVersionUpdate {
    /**
     * 是否需要更新
     * @return
     */
    boolean isUpdate();
    /**
     * 动态更新 dist.zip
     */
    void attachDist(OnHotVersionListener listener);
}
