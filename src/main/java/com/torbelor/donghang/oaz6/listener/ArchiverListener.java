/*
 * Supplies default start and progress callbacks for archive work that only write info log lines;
 * subclasses can override either one.
 */
package com.torbelor.donghang.oaz6.listener;

import com.torbelor.donghang.oaz6.utils.Logger;
import com.torbelor.donghang.oaz6.utils.archiver.IArchiverListener;

public abstract  class ArchiverListener implements IArchiverListener {

       /**
        * One logger shared by every instance of every subclass.
        */
       private static Logger logger =  Logger.getLogger();

       @Override
       public void onStartArchiver() {
              logger.i("unrar start archiver");
       }

       @Override
       public void onProgressArchiver(int current, int total) {
              logger.i("unrar archiver progress:" + current + "---total:" + total);
       }

}
