/*
 * Builds a listing of the files in a Subversion tree and writes it to a text file. Settings come
 * from VersionConfig, and any command-line arguments override them by position. An SvnClientServer
 * is then built with these settings and walks the whole tree from the root URL. Each matching file
 * becomes one line: its URL-encoded root-relative path, a space, and its last-change time in
 * milliseconds. The lines follow a header comment holding the current time.
 */
package com.ui.version.svn.client;

import com.ui.version.config.VersionConfig;
import com.ui.version.svn.client.adapter.SvnClientServer;
import com.ui.version.svn.client.adapter.SvnEntry;
import com.ui.version.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * svn版本管理
 */
public class SvnVersionStart {

    private static Logger log = Logger.getLogger(SvnVersionStart.class.getName());

    /**
     * 输出结果的文件
     */
    private String outFile;

    /**
     * svn地址
     */
    private String svnUrl;

    /**
     * 用户名
     */
    private String username;

    /**
     * 密码
     */
    private String password;

    /**
     * Runs the steps in order: read the arguments, list the files over SVN, build the lines, make
     * sure the file exists, then write it. If connecting or listing fails, the error is logged and
     * nothing is written.
     */
    public static void main(String[] args) {
        log.log(Level.INFO, ">>>>>>开始执行<<<<<<");
        long startTime = System.currentTimeMillis();

        SvnVersionStart start = new SvnVersionStart();
        log.log(Level.INFO, "初始化参数");
        start.initArgs(args);

        log.log(Level.INFO, "获取SVN文件信息，请稍候...");
        List<SvnEntry> svnEntries;
        try {
            SvnClientServer client = new SvnClientServer(start.getSvnUrl(), start.getUsername(), start.getPassword(), VersionConfig.getSvnFilterRegex());
            svnEntries = client.getAllFiles(null);
        } catch (Exception e) {
            log.log(Level.SEVERE, "异常退出：获取SVN信息出错", e);
            return;
        }
        // An empty list is only warned about, so the output still gets written with just the
        // header line.
        if (svnEntries == null || svnEntries.size() == 0) {
            log.log(Level.WARNING, "获取到0条文件信息");
        }
        log.log(Level.INFO, "获取到" + svnEntries.size() + "条文件信息");
        //组装数据
        List<String> lines = new ArrayList<String>();
        lines.add("/*" + System.currentTimeMillis() + "*/");
        for (SvnEntry se : svnEntries) {
            // Example: a file at "/src/a b.js" changed at 1000 ms gives the line "%2Fsrc%2Fa+b.js
            // 1000".
            lines.add(start.encode(se.getRelativeRootPath()) + " " + se.getLastChangedDate().getTime());
        }
        File f = new File(start.getOutFile());
        // A failure to create the file is only logged, and the write below is still attempted.
        if (!f.isFile()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                log.log(Level.SEVERE, "创建文件失败 :" + start.getOutFile() + "\t请检查路径是否正确！", e);
            }
        }
        //写入文件
        try {
            log.log(Level.INFO, "开始写入文件 :" + start.getOutFile());
            FileUtils.writeLines(f, lines);
            log.log(Level.INFO, "写入文件完毕成功！");
        } catch (IOException e) {
            log.log(Level.SEVERE, "写入文件失败！" + start.getOutFile(), e);
        }
        log.log(Level.INFO, ">>>>>>执行结束！共耗时：" + (System.currentTimeMillis() - startTime) + "ms<<<<<<");
    }

    /**
     * URL-encodes with UTF-8 so that spaces in a path cannot break the space-separated line
     * format. If encoding throws, the raw value is returned unchanged.
     */
    private String encode(String val) {
        try {
            return URLEncoder.encode(val, "UTF-8");
        } catch (Exception e) {
            return val;
        }
    }

    /**
     * 初始化参数：输出文件、SVN ROOT路径、用户名、密码
     */
    private void initArgs(String[] args) {
        // Config defaults are loaded first so that any argument not given keeps its configured
        // value.
        this.outFile = VersionConfig.getDefaultOutFile();
        this.username = VersionConfig.getUsername();
        this.password = VersionConfig.getPassword();
        this.svnUrl = VersionConfig.getSvnRootUrl();

        if (args == null || args.length == 0) {
            // 无参数时使用默认配置
        } else {
            int len = args.length;
            // The arguments are positional: 0 is the output file, 1 the SVN root URL, 2 the user
            // name and 3 the password. Extra arguments are ignored. With two arguments, only the
            // file and URL are overridden.
            for (int i = 0; i < len; i++) {
                switch (i) {
                    case 0:
                        log.log(Level.INFO, "输出文件地址 :" + args[0]);
                        this.outFile = args[0];
                        break;
                    case 1:
                        log.log(Level.INFO, "SVN ROOT路径 :" + args[1]);
                        this.svnUrl = args[1];
                        break;
                    case 2:
                        log.log(Level.INFO, "用户名 :" + args[2]);
                        this.username = args[2];
                        break;
                    case 3:
                        // Only the password is masked in the log; the other values are logged as
                        // given.
                        log.log(Level.INFO, "密码 :*****");
                        this.password = args[3];
                        break;
                }
            }
        }
    }

    public String getOutFile() {
        return outFile;
    }

    public String getSvnUrl() {
        return svnUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
