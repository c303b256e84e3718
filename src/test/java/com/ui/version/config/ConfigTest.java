/*
 * Checks which properties file Config reads by loading a fresh copy of the class in an isolated
 * class loader, first over the library's classes alone and then with the test classes ahead of
 * them.
 */
package com.ui.version.config;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class ConfigTest {

    @Test
    public void applicationFileWinsElseLibraryFallbackIsLoaded() throws Exception {
        URL classes = Config.class.getProtectionDomain().getCodeSource().getLocation();
        URL testClasses = ConfigTest.class.getProtectionDomain().getCodeSource().getLocation();
        // Only the library's classes: the fallback com/ui/version/resources/xiu-ui.properties
        assertEquals("60", valueInFreshLoader("ui.version.fileUpdateTime", classes));
        assertEquals(null, valueInFreshLoader("ui.version.versionFile", classes));
        // With the application's own xiu-ui.properties at the classpath root
        assertEquals("target/static-version.txt", valueInFreshLoader("ui.version.versionFile", testClasses, classes));
    }

    private static Object valueInFreshLoader(String key, URL... urls) throws Exception {
        // A null parent leaves out the application class path, so Config is loaded again with new
        // static state and sees only the given URLs, searched in order.
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            // Reflection is needed because the class from this loader is a different type from the
            // Config compiled against.
            return loader.loadClass(Config.class.getName()).getMethod("getConfigValue", String.class).invoke(null, key);
        }
    }
}
