/*
 * Static in-memory store that maps resource paths to formatted version strings. It also holds the
 * timestamps the controller uses to decide whether a first load happened and whether the source
 * changed. A ConcurrentHashMap lets request threads read while the controller thread rewrites the
 * contents.
 */
package com.ui.version.data;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class VersionDataHolder {


    // 最新文件修改日期
    private static volatile Date lastFileChangeDate;
    // 最新URL请求日期
    private static volatile Date lastUrlChangeDate;
    // 最新数据变更日期
    private static volatile Date lastDataChangeDate;
    // 存储key ---> version
    private static final ConcurrentHashMap<String,String> versionMap = new ConcurrentHashMap<>();

    /**
     * lastDataChangeDate is set, not cleared, so after a clear initLoadVersionFile treats the data
     * as already loaded.
     */
    static void clear() {
        versionMap.clear();
        lastFileChangeDate = null;
        lastUrlChangeDate = null;
        lastDataChangeDate = new Date();
    }

    static void put(String fileRelativeRootPath, String version) {
        versionMap.put(fileRelativeRootPath, version);
        lastDataChangeDate = new Date();
    }

    /**
     * Entries are added on top of whatever the map holds; callers clear first to replace the data.
     */
    static void putAll(Map<String,String> map) {
        versionMap.putAll(map);
        lastDataChangeDate = new Date();
    }

    static String getVersion(String fileRelativeRootPath) {
        // Returns null for an unknown path; a null path makes ConcurrentHashMap.get throw
        // NullPointerException.
        return versionMap.get(fileRelativeRootPath);
    }

    static Date getLastFileChangeDate() {
        return lastFileChangeDate;
    }

    static Date getLastDataChangeDate() {
        return lastDataChangeDate;
    }

    /**
     * The controller compares this value with the file's modification time to detect changes.
     */
    static void setLastFileChangeDate(Date lastFileChangeDate) {
        VersionDataHolder.lastFileChangeDate = lastFileChangeDate;
    }

    static Date getLastUrlChangeDate() {
        return lastUrlChangeDate;
    }

    static void setLastUrlChangeDate(Date lastUrlChangeDate) {
        VersionDataHolder.lastUrlChangeDate = lastUrlChangeDate;
    }

    static void setLastDataChangeDate(Date lastDataChangeDate) {
        VersionDataHolder.lastDataChangeDate = lastDataChangeDate;
    }

    static int getSize() {
        return versionMap.size();
    }
}
