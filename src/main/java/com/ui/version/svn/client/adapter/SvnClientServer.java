/*
 * Wraps a command-line SVN client adapter and lists files under a root URL, recursing into every
 * directory. The constructor turns a comma-separated filter string into an array of regexes and
 * then sets up the client. Because of this, a usable client exists only after construction
 * succeeds. getAllFiles walks the tree depth-first through getFiles, which makes one non-recursive
 * HEAD listing per directory. Each file whose name matches a filter becomes an SvnEntry carrying
 * its path relative to the root.
 */
package com.ui.version.svn.client.adapter;

import com.ui.version.util.VersionStringUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.ISVNDirEntry;
import org.tigris.subversion.svnclientadapter.SVNClientAdapterFactory;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNNodeKind;
import org.tigris.subversion.svnclientadapter.SVNRevision;
import org.tigris.subversion.svnclientadapter.SVNUrl;
import org.tigris.subversion.svnclientadapter.commandline.CmdLineClientAdapterFactory;

/**
 * svn client
 */
public class SvnClientServer {

    private static Logger log = Logger.getLogger(SvnClientServer.class.getName());

    /**
     * rootUrl is the prefix for every listing URL. Sub-paths are appended to it as plain strings.
     */
    private String rootUrl;
    private String username;
    private String password;

    /**
     * 过滤的正则表达式字符串
     */
    private String filterRegexStr;

    /**
     * 过滤的正则表达式数组
     */
    private String[] filterRegexArr;

    /**
     * Set only by initClient, which the constructor calls before any listing.
     */
    private ISVNClientAdapter svnClient;

    public SvnClientServer(String rootUrl, String username, String password, String filterRegexStr) throws SVNClientException, IOException {
        this.rootUrl = rootUrl;
        this.username = username;
        this.password = password;
        // A null filter falls back to "*.*". The text is lowercased so that matching can compare
        // it against lowercased paths.
        this.filterRegexStr = filterRegexStr == null ? "*.*" : filterRegexStr.toLowerCase();
        //初始化正则
        String[] filterArr = VersionStringUtils.split(this.filterRegexStr, ',');
        this.filterRegexArr = new String[filterArr.length];
        int len = filterArr.length;
        for (int i = 0; i < len; i++) {
            // Each comma-separated filter piece is converted on its own, so the resulting array
            // has one regex per piece.
            filterRegexArr[i] = VersionStringUtils.escapeVersionMatcherToRegex(filterArr[i]);
        }
        // Both failure types are logged and then rethrown, so the caller never gets a
        // half-initialised object.
        try {
            initClient();
        } catch (SVNClientException e) {
            log.log(Level.SEVERE, "初始化svn客户端失败，请安装svn命令行客户端！", e);
            throw e;
        } catch (IOException e) {
            log.log(Level.SEVERE, "访问svn服务器失败！", e);
            throw e;
        }
    }

    public ISVNDirEntry[] getRootFiles() throws MalformedURLException, SVNClientException {
        return getFiles(null);
    }

    /**
     * The path is appended directly to rootUrl, so it must begin with "/" (for example "/src"). A
     * null path lists the root itself.
     */
    public ISVNDirEntry[] getFiles(String path) throws SVNClientException, MalformedURLException {
        String url = rootUrl + (path == null ? "" : path);
        try {
            SVNUrl svnUrl = new SVNUrl(url);
            return svnClient.getList(svnUrl, SVNRevision.HEAD, false);
        } catch (SVNClientException e) {
            log.log(Level.SEVERE, "访问SVN地址失败，url：" + url, e);
            throw e;
        } catch (MalformedURLException e) {
            log.log(Level.SEVERE, "解析SVN路径出错，url：" + url, e);
            throw e;
        }
    }

    /**
     * 获取所有文件信息
     * @param filePath    svn文件根路径
     */
    public List<SvnEntry> getAllFiles(String filePath) throws MalformedURLException, SVNClientException {
        List<SvnEntry> filePaths = new ArrayList<SvnEntry>();
        getAllFilePath(filePaths, filePath);
        return filePaths;
    }

    /**
     * When called from the root with null, parentPath is "". A directory "src" recurses with
     * "/src", and a file "a.js" found there gets the relative path "/src/a.js". Directories are
     * never added as entries, and non-matching files are skipped.
     */
    private void getAllFilePath(List<SvnEntry> filePaths, String filePath) throws MalformedURLException, SVNClientException {
        ISVNDirEntry[] dirs = getFiles(filePath);
        String parentPath = filePath == null ? "" : filePath;
        if (dirs == null) {
            return;
        }
        for (ISVNDirEntry o : dirs) {
            if (SVNNodeKind.FILE.toInt() == o.getNodeKind().toInt() && isFilterRegexFile(o.getPath())) {
                // 文件并且匹配过滤规则
                SvnEntry svnEntry = new SvnEntry(getRelativeRootPath(parentPath, o.getPath()), o.getPath(),
                                                 o.getLastChangedRevision(), o.getSize(), o.getLastCommitAuthor(),
                                                 o.getLastChangedDate(), o.getNodeKind());
                filePaths.add(svnEntry);
            } else if (SVNNodeKind.DIR.toInt() == o.getNodeKind().toInt()) {
                //过滤掉不是文件的数据，继续遍历下级目录
                getAllFilePath(filePaths, parentPath + "/" + o.getPath());
            }
        }
    }

    /**
     * 判断是不是匹配的文件类
     * @param s 文件路径
     */
    private boolean isFilterRegexFile(String s) {
        // Matching lowercases the path and uses String.matches, which must cover the whole path.
        // The first matching regex wins, and a null path or null array gives false.
        if (this.filterRegexArr != null && s != null) {
            String ts = s.toLowerCase();
            for (String reg : filterRegexArr) {
                if (ts.matches(reg)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 获取文件超对路径的相对于SVN ROOT目录的路径地址
     * @param parentPath 父路径
     * @param path 文件路径
     * @return 相对路径地址
     */
    private String getRelativeRootPath(String parentPath, String path) {
        // A separator is added only when the parent lacks one. For example, "" with "a.js" gives
        // "/a.js", and "/src/" with "a.js" gives "/src/a.js".
        if (parentPath.endsWith("/")) {
            return parentPath + path;
        } else {
            return parentPath + "/" + path;
        }
    }

    /**
     * Registers the command-line adapter factory first so that a preferred client type is
     * available. It then sets the credentials and attaches a NotifyListener so the client's errors
     * reach the log.
     */
    private void initClient() throws SVNClientException, IOException {
        // svn command line client type
        CmdLineClientAdapterFactory.setup();
        String bestClientType = SVNClientAdapterFactory.getPreferredSVNClientType();
        svnClient = SVNClientAdapterFactory.createSVNClient(bestClientType);
        svnClient.setUsername(username);
        svnClient.setPassword(password);
        NotifyListener listener = new NotifyListener();
        svnClient.addNotifyListener(listener);
    }

    public static void main(String[] args) throws SVNClientException, IOException {
    }
}
