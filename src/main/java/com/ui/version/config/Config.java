/*
 * Loads one properties resource into a shared static Properties object when the class is
 * initialized, and serves string lookups from it. The classpath root file is tried first and a
 * packaged fallback path second. Every other config class reads through getConfigValue, so all
 * lookups see whatever this one load produced.
 */
package com.ui.version.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Config {
    private static Logger log = Logger.getLogger(Config.class.getName());

    private static final String fileName = "xiu-ui.properties";
    private static final String fallbackFileName = "com/ui/version/resources/xiu-ui.properties";
    private static Properties properties = new  Properties();
    static {
        boolean ready = false;
        InputStream is = Config.class.getClassLoader().getResourceAsStream(fileName);
        if (is != null) {
            try(InputStream in = is){
                properties.load(in);
                ready = true;
                log.log(Level.INFO,"加载classpath:" + fileName + "成功！");
            }catch(IOException e){
              log.log(Level.WARNING,"加载classpath:" + fileName + "失败", e);
            }
        }
        // The fallback is tried only when the first resource was missing or failed to load; if
        // neither loads, properties stays empty and every lookup returns null.
        if (!ready) {
            is = Config.class.getClassLoader().getResourceAsStream(fallbackFileName);
            if (is != null) {
                try(InputStream in = is){
                    properties.load(in);
                    ready = true;
                    log.log(Level.INFO,"加载classpath:" + fallbackFileName + "成功！");
                }catch(IOException e){
                    log.log(Level.WARNING,"加载classpath:" + fallbackFileName + "失败", e);
                }
            }
        }
        if (!ready){
            log.log(Level.SEVERE,"未能找到资源，请将" + fileName + "文件放到classes目录下");
        }
    }

    public static String getConfigValue(String key) {
        // Returns null when the key is absent.
        return properties.getProperty(key,null);
    }

    /**
     * Returns the same shared object that lookups read, so changes made through it are seen by
     * getConfigValue.
     */
    public static Properties getProperties(){return properties;}
}
