/*
 * Plugs into the SVN client adapter's notification callbacks and routes them to java.util.logging.
 * Errors are logged at SEVERE, and revision and status-change events at INFO. Command, message,
 * command-line and completion callbacks do nothing.
 */
package com.ui.version.svn.client.adapter;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.tigris.subversion.svnclientadapter.ISVNNotifyListener;
import org.tigris.subversion.svnclientadapter.SVNNodeKind;

/**
 * svn通知监听
 */
public class NotifyListener implements ISVNNotifyListener {

    private static Logger log = Logger.getLogger(NotifyListener.class.getName());

    /**
     * The empty overrides are required by ISVNNotifyListener but deliberately ignore these events.
     */
    @Override
    public void setCommand(int cmd) {

    }

    @Override
    public void logMessage(String message) {

    }

    @Override
    public void logCommandLine(String message) {

    }

    @Override
    public void logError(String message) {
        log.log(Level.SEVERE, message);
    }

    @Override
    public void logRevision(long revision, String path) {
        log.log(Level.INFO, "revision :" + revision + "\tpath :" + path);
    }

    @Override
    public void logCompleted(String message) {

    }

    @Override
    public void onNotify(File path, SVNNodeKind nodeKind) {
        log.log(Level.INFO, "Status of " + path.toString() + "has changed");
    }

}
