/*
 * Hands out one process-wide factory that lazily creates managers and caches them by string key;
 * the file manager is built on the first request and the same object is returned afterwards.
 */
package com.torbelor.donghang.oaz6.manager;

import com.torbelor.donghang.oaz6.manager.impl.FileManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class ManagerFactory {
    private static ManagerFactory instance;
    private static Map<String, Object> mCacheMap = new HashMap();
    public static final String FILE_MANAGER = "fileManager";

    public static ManagerFactory getInstance() {
        // The second null check inside the lock stops two racing threads from each creating a
        // factory.
        if (null == instance) {
            synchronized (ManagerFactory.class) {
                if (null == instance) {
                    instance = new ManagerFactory();
                }
            }
        }
        return instance;
    }

    public IFileManager getFileManager(){
        Object manager =  mCacheMap.get(FILE_MANAGER);
        if(manager==null){
            manager=new FileManagerImpl();
            mCacheMap.put(FILE_MANAGER,manager);
        }
        return (IFileManager) manager;
    }

}
