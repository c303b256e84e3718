package com.ui.version.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ui.version.config.Config;
import com.ui.version.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StaticVersionDataListenerTest {

    private static final String APP = "/static/js/app.js";
    /**
     * A version line is the URL-encoded resource path, a space, then the time in milliseconds that
     * the caller appends.
     */
    private static final String APP_LINE = "%2Fstatic%2Fjs%2Fapp.js ";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StaticVersionDataListener listener = new StaticVersionDataListener();

    private File f;

    @Before
    public void reset() throws IOException {
        f = tmp.newFile("versions.txt");
        write(f, "/*1700000000000*/", APP_LINE + 1500000000000L);
        VersionDataHolder.clear();
        // Both the entries and the last change date live in the static holder, so both are reset
        // to keep earlier tests' data out.
        VersionDataHolder.setLastDataChangeDate(null);
        // Config properties are shared by the whole process, so each source key is removed here
        // and set again only by the test that needs it.
        Config.getProperties().remove("ui.version.versionFile");
        Config.getProperties().remove("ui.version.versionUrl");
        // Set well below the library fallback of 60 so the rescans the tests wait for come within
        // the 10-second await.
        Config.getProperties().setProperty("ui.version.fileUpdateTime", "1");
    }

    @After
    public void stopListener() throws Exception {
        listener.contextDestroyed(null);
        // Waiting until no live thread carries the scanner's name keeps it from reading the next
        // test's file or settings.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals(StaticVersionDataController.CLASS_NAME) && t.isAlive()));
    }

    @Test
    public void listenerLoadsVersionFileAndRescansItWhenChanged() throws Exception {
        Config.getProperties().setProperty("ui.version.versionFile", f.getPath());
        Config.getProperties().setProperty("ui.version.defaultVersion", "dflt");

        listener.contextInitialized(null);
        // The stored version is the entry's milliseconds formatted as a date, so 1500000000000 is
        // compared through format.
        awaitVersion(1500000000000L);
        // A path with no entry falls back to ui.version.defaultVersion.
        assertEquals("dflt", StaticVersionData.getVersionWithDefaultValue("/static/js/missing.js"));

        write(f, "/*1700000000001*/", APP_LINE + 1600000000000L);
        // Moving the modification time 10 s forward makes the rewrite show as newer even if it
        // lands in the same timestamp unit as the first write.
        f.setLastModified(f.lastModified() + 10000);
        awaitVersion(1600000000000L);
    }

    @Test
    public void listenerLoadsVersionUrlAndReloadsItWhenServedFileChanges() throws Exception {
        // Jetty's threads add statuses while the test thread reads them, hence a copy-on-write
        // list.
        final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
        ResourceHandler resources = new ResourceHandler();
        resources.setResourceBase(tmp.getRoot().getPath());
        // The status is recorded only after the resource handler has answered, so each request
        // leaves its final code.
        HandlerWrapper recorder = new HandlerWrapper() {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response)
                    throws IOException, javax.servlet.ServletException {
                super.handle(target, base, request, response);
                statuses.add(response.getStatus());
            }
        };
        recorder.setHandler(resources);
        // Port 0 lets the system pick a free loopback port; the real one is read back from the
        // connector.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(recorder);
        server.start();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            Config.getProperties().setProperty("ui.version.versionUrl", "http://127.0.0.1:" + port + "/versions.txt");

            listener.contextInitialized(null);
            awaitVersion(1500000000000L);
            // A 304 shows the listener repeats the request conditionally and the server answers
            // that the file is unchanged; the data must survive that answer.
            await(() -> statuses.contains(304));
            assertEquals(format(1500000000000L), StaticVersionData.getVersion(APP));

            // If-Modified-Since carries whole seconds, so the change moves the time well past them.
            write(f, "/*1700000000001*/", APP_LINE + 1600000000000L);
            f.setLastModified(f.lastModified() + 10000);
            awaitVersion(1600000000000L);

            // A refused request must not pass for the last 200 answer.
            server.stop();
            assertFalse(StaticVersionDataController.getInstance().reloadUrl(null));
            assertEquals(format(1600000000000L), StaticVersionData.getVersion(APP));
        } finally {
            server.stop();
        }
    }

    @Test
    public void reloadVersionFilePicksUpRewrittenFile() throws Exception {
        Config.getProperties().setProperty("ui.version.versionFile", f.getPath());
        // The assertion follows at once because reloadVersionFile has replaced the data by the
        // time it returns true.
        assertTrue(StaticVersionData.reloadVersionFile());
        assertEquals(format(1500000000000L), StaticVersionData.getVersion(APP));

        write(f, "/*1700000000001*/", APP_LINE + 1600000000000L);
        assertTrue(StaticVersionData.reloadVersionFile());
        assertEquals(format(1600000000000L), StaticVersionData.getVersion(APP));

        // With only a URL set there is no file to reload, and the scan must not stay paused.
        Config.getProperties().remove("ui.version.versionFile");
        Config.getProperties().setProperty("ui.version.versionUrl", "http://127.0.0.1/versions.txt");
        assertFalse(StaticVersionData.reloadVersionFile());
        assertFalse(StaticVersionDataController.getInstance().isThreadLoadPause());
        assertFalse(StaticVersionDataController.getInstance().isLoadingFile());
    }

    @Test
    public void refusedFileKeepsOldDataAndMalformedLinesAreSkipped() throws Exception {
        Config.getProperties().setProperty("ui.version.versionFile", f.getPath());
        assertTrue(StaticVersionData.reloadVersionFile());

        write(f, "no timestamp here", APP_LINE + 1600000000000L);
        assertFalse(StaticVersionData.reloadVersionFile());
        write(f);
        assertFalse(StaticVersionData.reloadVersionFile());
        f.delete();
        assertFalse(StaticVersionData.reloadVersionFile());
        assertEquals(format(1500000000000L), StaticVersionData.getVersion(APP));

        // A line with no space and a line whose time is not a number are skipped, while the valid
        // entry after them still loads.
        write(f, "/*1700000000001*/", "no-space-line", "%2Fbad.js soon", APP_LINE + 1600000000000L);
        assertTrue(StaticVersionData.reloadVersionFile());
        assertEquals(format(1600000000000L), StaticVersionData.getVersion(APP));
        assertNull(StaticVersionData.getVersion("/bad.js"));
    }

    private static void write(File f, String... lines) throws IOException {
        FileUtils.writeLines(f, Arrays.asList(lines));
    }

    private static String format(long millis) {
        // Builds the expected version text; for example 1500000000000 in UTC gives 20170714024000.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    private static void awaitVersion(long millis) throws Exception {
        await(() -> format(millis).equals(StaticVersionData.getVersion(APP)));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls the condition every 50 ms and fails once 10 s pass without it holding.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 10 s");
            }
            Thread.sleep(50);
        }
    }
}
