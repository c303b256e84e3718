/*
 * Keeps VersionDataHolder filled from either a local version file or an HTTP URL, with the file
 * taking precedence when both are configured. run does one initial load, then, if the configured
 * interval is positive, loops: it checks the file's modification time or issues a GET, reloads on
 * change, and sleeps interval seconds between rounds. Both sources share one format: a first line
 * holding a millisecond publish timestamp wrapped by two characters on each side, then lines of a
 * URL-encoded path, a space and a millisecond timestamp. reloadFile and reloadUrl are synchronized
 * on the instance and raise loading flags that the loop checks before scanning.
 */
package com.ui.version.data;

import com.ui.version.config.VersionConfig;
import com.ui.version.util.FileUtils;
import com.ui.version.util.VersionHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * web 静态资源版本维护
 *
 * 会启动一个拉取版本文件/地址的线程，该线程会缓存资源的版本值。
 * 配置了扫描间隔时，按间隔定时检查版本文件或http地址是否变动，变动时重新加载。
 * */
class StaticVersionDataController implements Runnable {

    public static String CLASS_NAME = StaticVersionDataController.class.getName();

    private static Logger log = Logger.getLogger(CLASS_NAME);

    // 版本时间格式
    private SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");

    // 线程是否运行
    private boolean isRun = false;
    // 线程循环运行
    private volatile boolean isLoop = false;
    // 线程运行暂停
    private volatile boolean threadLoadPause;
    // 文件是否正在加载中
    private volatile boolean isLoadingFile = false;
    // http地址是否正在加载中
    private volatile boolean isLoadingUrl = false;
    // 当前线程
    private volatile Thread currentThread;

    private static volatile StaticVersionDataController instance;

    /**
     * Created lazily on first call; the listener, the facade and run all use this one instance.
     */
    public static StaticVersionDataController getInstance() {
        if (instance==null) {
            instance = new StaticVersionDataController();
        }
        return instance;
    }

    public void startThread() {
        // The thread runs the singleton; run returns early when isRun is already set.
        Thread t = new Thread(getInstance(), CLASS_NAME);
        t.start();
    }

    /**
     * 初始化时拉取一次最新版本信息
     */
    public void initLoadVersionFile() {
        // Any earlier clear or putAll sets lastDataChangeDate, so a non-null value means a load
        // has already been done and this call does nothing.
        if (VersionDataHolder.getLastDataChangeDate() != null) {
            return;
        }
        log.log(Level.INFO,"初始化静态资源版本信息");
        // The file wins over the URL; with neither configured, nothing is loaded.
        if (VersionConfig.getVersionFile() != null){
            reloadFile();
        }else if(VersionConfig.getVersionUrl() != null){
            reloadUrl(null);
        }
    }

    /**
     * 加载文件
     * 文件不存在或不是普通文件时返回false
     */
    public synchronized boolean reloadFile() {
        isLoadingFile = true;
        log.log(Level.INFO,"加载版本信息文件:" + VersionConfig.getVersionFile());
        // With no file configured, f is null and the method falls through to the invalid-file
        // branch, returning false.
        File f = VersionConfig.getVersionFile() == null ? null : new File(VersionConfig.getVersionFile());
        if (f != null && f.exists() && f.isFile()) {
            // 读取前先记录文件修改时间，防止读取过程中文件发生变化
            long fileLastModifiedTime = f.lastModified();
            List<String> lines = null;
            try {
                lines = FileUtils.readLines(f);
            } catch (IOException e) {
                log.log(Level.SEVERE, "加载版本文件失败 ！",e);
                isLoadingFile = false;
                return false;
            }
            if (lines==null || lines.size()==0) {
                log.log(Level.SEVERE, "版本文件内容为空，请检查文件是否正确！");
                isLoadingFile = false;
                return false;
            }
            // The first line only has to parse as a date; the parsed value is not stored.
            Date date = getFileDate(lines.get(0));
            if (date == null) {
                log.log(Level.SEVERE, "版本文件格式错误，无法加载发布时间！");
                isLoadingFile = false;
                return false;
            }
            // parseVersionSource returns true for any non-null list, so this branch is taken once
            // the header is valid; malformed lines are logged and skipped rather than failing the
            // load.
            if (parseVersionSource(lines)) {
                log.log(Level.INFO,"加载版本信息文件完成，成功条数：" + VersionDataHolder.getSize());
                VersionDataHolder.setLastDataChangeDate(new Date());
                // Stores the modification time read before the file was read, so if the file
                // changed mid-read the next scanFile sees a different time and reloads.
                VersionDataHolder.setLastFileChangeDate(new Date(fileLastModifiedTime));
                isLoadingFile = false;
                return true;
            }
            log.log(Level.SEVERE,"加载版本信息文件失败！");
        }else {
            log.log(Level.INFO,"版本文件不存在或无效！");
        }
        isLoadingFile = false;
        return false;
    }

    /**
     * 初始化版本信息源
     * @param lines 版本文件或者http请求结果集
     * @return 是否解析完成
     */
    private boolean parseVersionSource(List<String> lines){
        if (lines==null) return false;
        // Clearing before putAll means lookups see an empty map until the parse finishes, and the
        // stored file and URL dates are reset.
        VersionDataHolder.clear();
        Map<String,String> vMap = new HashMap<>();
        // 默认第一行为发布时间忽略
        int len = lines.size();
        for (int i = 1; i < len; i++) {
            String line = lines.get(i);
            try {
                // The split is on the last space, so a path may contain spaces. For example,
                // "static%2Fjs%2Fa.js 1500000000000" gives the key "static/js/a.js" and the value
                // 1500000000000, formatted as yyyyMMddHHmmss in the JVM's default time zone. A
                // line with no space gives index -1, substring throws, and the line is skipped.
                int lastSpaceIndex = line.lastIndexOf(" ");
                String key = URLDecoder.decode(line.substring(0,lastSpaceIndex),"UTF-8");
                String value = line.substring(lastSpaceIndex+1, line.length());
                String version = sf.format(new Date(Long.valueOf(value)));
                vMap.put(key,version);
            } catch (Exception e) {
                // i+1 is the 1-based line number in the source, since index 0 is the header.
                log.log(Level.SEVERE,"解析版本行信息出错，行号:" + (i+1) + "\t内容：" + line);
            }
        }
        VersionDataHolder.putAll(vMap);
        return true;
    }

    /**
     * 检查文件版本
     * 如果版本文件不存在，则什么都不作
     * 如果是新版本的文件，则加载
     */
    private void scanFile() {
        // Only reached when a version file is configured, as run checks that first.
        File f = new File(VersionConfig.getVersionFile());
        if (f.exists() && f.isFile()) {
            // 修改时间与上次加载时不同则重新加载
            if (VersionDataHolder.getLastFileChangeDate() == null
               || VersionDataHolder.getLastFileChangeDate().getTime() != f.lastModified()) {
                log.log(Level.INFO,"版本文件变动，重新加载！");
                reloadFile();
            }
        }
    }

    // 扫描远程服务器
    private void scanUrl() {
        VersionHttpClient.VersionResponseModel v = VersionHttpClient.getInstance().doGet(VersionConfig.getVersionUrl(),false);
        // A 200 body is handed to reloadUrl so it is not requested twice; any code other than 200
        // leaves the current data untouched.
        if (HttpURLConnection.HTTP_OK==v.getResponseCode()) {
            log.log(Level.INFO,"HTTP请求文件发生变动，重新加载！");
            reloadUrl(v);
        }else if(HttpURLConnection.HTTP_NOT_MODIFIED==v.getResponseCode()) {
            return;// no change
        }
    }

    /**
     * 加载http版本文件
     * @param v 已请求到的结果，为null时重新请求
     * @return 是否加载成功
     */
    public synchronized boolean reloadUrl(VersionHttpClient.VersionResponseModel v) {
        isLoadingUrl = true;
        // A null argument means a fresh request, which must answer 200 or the load fails.
        if (v==null) {
            log.log(Level.INFO,"请求HTTP版本文件！");
            v = VersionHttpClient.getInstance().doGet(VersionConfig.getVersionUrl(),true);
            if(HttpURLConnection.HTTP_OK!=v.getResponseCode()) {
                log.log(Level.SEVERE,"无法请求HTTP版本文件！错误代码：" + v.getResponseCode());
                isLoadingUrl = false;
                return false;
            }
        }
        List<String> lines = v.getBodyLines();
        if (lines==null || lines.size()==0) {
            log.log(Level.SEVERE, "版本文件内容为空，请检查文件是否正确！");
            isLoadingUrl = false;
            return false;
        }
        // The header line is validated the same way as for the file source before anything is
        // cleared.
        Date date = getFileDate(lines.get(0));
        if (date == null) {
            log.log(Level.SEVERE, "版本文件格式错误，无法加载发布时间！");
            isLoadingUrl = false;
            return false;
        }
        if(HttpURLConnection.HTTP_OK==v.getResponseCode()) {
            if (parseVersionSource(v.getBodyLines())) {
                log.log(Level.INFO,"加载版本信息文件完成，成功条数：" + VersionDataHolder.getSize());
                VersionDataHolder.setLastDataChangeDate(new Date());
                // The response's last-modified date is kept as the change date, in place of a file
                // time.
                VersionDataHolder.setLastFileChangeDate(v.getLastModifyDate());
                isLoadingUrl = false;
                return true;
            }
        }else if(HttpURLConnection.HTTP_NOT_MODIFIED==v.getResponseCode()){
            isLoadingUrl = false;
            return true;//no change
        }
        isLoadingUrl = false;
        return false;
    }

    @Override
    public void run() {
        // Guards against a second thread running the loop on the same instance.
        if (isRun) {return;}
        currentThread = Thread.currentThread();
        isRun = true;
        // 初始化一次
        initLoadVersionFile();
        // 扫描时间间隔
        int scanTime = VersionConfig.getVersionFileUpdateTime();
        // 未配置扫描时间.不检测版本文件。
        if (scanTime > 0) {
            // 循环读取文件
            isLoop = true;
            while (isLoop) {
                // 线程被中断时停止
                if (currentThread.isInterrupted()==true){break;}
                // 手动加载时暂停扫描
                if (!threadLoadPause) {
                    if (VersionConfig.getVersionFile()!=null) {
                        // A load already in progress, whether manual or initial, makes the loop
                        // skip this round instead of blocking on the synchronized method.
                        if (!isLoadingFile) {
                            log.log(Level.CONFIG,"扫描文件 :" + VersionConfig.getVersionFile());
                            scanFile();
                        }
                    } else if(VersionConfig.getVersionUrl()!=null) {
                        if (!isLoadingUrl) {
                            log.log(Level.CONFIG,"请求文件 :" + VersionConfig.getVersionUrl());
                            scanUrl();
                        }
                    }
                }
                try {
                    // The interval is in seconds, so 30 sleeps for 30000 ms.
                    Thread.sleep(scanTime*1000L);
                }catch (InterruptedException e){
                    log.log(Level.INFO,"线程中断 Thread name:" + CLASS_NAME);
                    break;
                }
            }
        }
        // Resetting these lets a later thread run the loop again.
        currentThread = null;
        isRun = false;
        isLoop = false;
    }

    public void stopCurrentThread() {
        // Does nothing if no loop thread is currently recorded.
        if (currentThread==null) {return;}
        isLoop = false;
        currentThread.interrupt();
    }

    /**
     * 截取文件日期
     * @param fv 首行内容，去掉首尾各两个字符后为毫秒时间戳
     * @return 如果有异常返回null
     */
    private Date getFileDate(String fv) {
        String s;
        // At least 13 characters are required, and two are stripped from each end; for example,
        // "--1500000000000--" yields "1500000000000". Text that is not numeric yields null.
        if(fv!=null && fv.length()>12){
            s = fv.substring(2, fv.length() - 2);
        }else{
            return null;
        }
        try {
            return new Date(Long.valueOf(s));
        }catch(Exception e){
            return null;
        }
    }

    public void setThreadLoadPause(boolean threadLoadPause) {
        this.threadLoadPause = threadLoadPause;
    }

    public boolean isThreadLoadPause() {
        return threadLoadPause;
    }

    public boolean isLoadingFile() {
        return isLoadingFile;
    }
}
