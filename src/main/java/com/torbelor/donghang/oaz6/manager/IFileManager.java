/*
 * Contract for external storage size queries and for clearing the app's storage directory.
 */
package com.torbelor.donghang.oaz6.manager;

public interface IFileManager {
    long getTotalExternalMemorySize();
    String getFreeSpace();
    Long getAllMemory();
    Long getSDCardCacheSize();
    boolean clearSDCard();
}
