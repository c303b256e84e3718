/*
 * Servlet context hook that ties the version thread to the web application's lifecycle. Context
 * start launches the controller's background thread, and context shutdown stops it.
 */
package com.ui.version.data;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class StaticVersionDataListener implements ServletContextListener {

    private static Logger log = Logger.getLogger(StaticVersionDataListener.class.getName());

    @Override
    public void contextDestroyed(ServletContextEvent context) {
        log.log(Level.INFO,"关闭 VersionDataListener 监听");
        // Stopping ends the loop and interrupts the thread; it does nothing if the loop never
        // started or has already finished.
        StaticVersionDataController.getInstance().stopCurrentThread();
    }

    @Override
    public void contextInitialized(ServletContextEvent context) {
        log.log(Level.INFO,"开启 VersionDataListener 监听");
        StaticVersionDataController.getInstance().startThread();
    }
}
