/*
 * Gives named, typed getters over fixed property keys, each reading Config on every call. There is
 * no caching here, so a value changed in the shared Properties is seen on the next call. The
 * string getters return null when their key is missing; the interval and filter getters substitute
 * defaults.
 */
package com.ui.version.config;

public class VersionConfig {
    private static final String SVN_ROOT_URL = "ui.svn.rootUrl";
    private static final String SVN_USERNAME = "ui.svn.username";
    private static final String SVN_PASSWORD = "ui.svn.password";
    private static final String SVN_DEFAULT_OUT_FILE = "ui.svn.defaultOutfile";
    private static final String SVN_FILTER_REGEX = "ui.svn.filterRegex";
    private static final String VERSION_FILE = "ui.version.versionFile";
    private static final String VERSION_URL = "ui.version.versionUrl";
    private static final String VERSION_FILE_UPDATE_TIME = "ui.version.fileUpdateTime";
    private static final String VERSION_NULL_DEFAULT = "ui.version.defaultVersion";
    private static final String VIEW_VELOCITY_TAG_NAME = "ui.view.velocity.versionTagName";

    public static String getSvnRootUrl() {
        return Config.getConfigValue(SVN_ROOT_URL);
    }
    public static String getUsername() {
        return Config.getConfigValue(SVN_USERNAME);
    }
    public static String getPassword() {
        return Config.getConfigValue(SVN_PASSWORD);
    }
    public static String getDefaultOutFile() {
        return Config.getConfigValue(SVN_DEFAULT_OUT_FILE);
    }
    public static String getVersionFile() {
        return Config.getConfigValue(VERSION_FILE);
    }
    public static String getVersionUrl() {
        return Config.getConfigValue(VERSION_URL);
    }
    public static String getDefaultVersion() {
        return Config.getConfigValue(VERSION_NULL_DEFAULT);
    }
    public static String getVelocityTagName() {
        return Config.getConfigValue(VIEW_VELOCITY_TAG_NAME);
    }
    /**
     * A missing or non-numeric value yields 0. For example, null makes Integer.valueOf throw, so
     * the result is 0, while "30" gives 30; the background loop treats any value of 0 or less as
     * no periodic scanning.
     */
    public static int getVersionFileUpdateTime() {
        String t = Config.getConfigValue(VERSION_FILE_UPDATE_TIME);
        try{
            return Integer.valueOf(t);
        } catch (Exception e) {
            return 0;
        }
    }
    public static String getSvnFilterRegex(){
        String f = Config.getConfigValue(SVN_FILTER_REGEX);
        // Falls back to "*.*" only when the key is absent; an empty configured value is returned
        // as is.
        return f == null ? "*.*" : f;
    }
}
