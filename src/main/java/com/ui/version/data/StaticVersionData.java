/*
 * Public entry point for version lookups and manual reloads. Lookups read the shared in-memory map
 * in VersionDataHolder. A reload goes through the controller singleton, pausing its scan loop
 * around a file reload.
 */
package com.ui.version.data;

import com.ui.version.config.VersionConfig;

import java.util.logging.Logger;

public class StaticVersionData {

    private static Logger log = Logger.getLogger(StaticVersionData.class.getName());

    /**
     * 获取资源版本
     * @param fileRelativeRootPath 资源相对路径。例如 static/js/device/customer/indexaa.js
     * @return 路径对应的版本（yyyyMMddHHmmss 格式）。如果不存在即返回为NULL
     */
    public static String getVersion(String fileRelativeRootPath) {
        return VersionDataHolder.getVersion(fileRelativeRootPath);
    }

    /**
     * 获取资源版本,如果资源没有对应版本,则返回系统配置中默认的版本
     * @param fileRelativeRootPath 资源相对路径。例如 static/js/device/customer/indexaa.js
     * @return 路径对应的版本（yyyyMMddHHmmss 格式）。
     */
    public static String getVersionWithDefaultValue(String fileRelativeRootPath) {
        String ret = VersionDataHolder.getVersion(fileRelativeRootPath);
        // The configured default can itself be null when no default key is set.
        return ret != null ? ret : VersionConfig.getDefaultVersion();
    }

    /**
     * 重新更新数据
     */
    public static synchronized boolean reloadVersionFile() {
        // Refuses to start while a file load is underway, returning false rather than waiting.
        if (StaticVersionDataController.getInstance().isLoadingFile()) {
            return false;
        }
        // The pause flag makes the scan loop skip scanning on its next rounds; it is cleared once
        // the reload ends. Only the file source is reloaded here, so with no version file
        // configured reloadFile returns false.
        StaticVersionDataController.getInstance().setThreadLoadPause(true);
        boolean ret = StaticVersionDataController.getInstance().reloadFile();
        StaticVersionDataController.getInstance().setThreadLoadPause(false);
        return ret;
    }
}
