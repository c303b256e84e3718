/*
 * Loads one version entry from a temporary file, then checks that the Velocity directive and the
 * FreeMarker method print the same three results: the stored version, a fallback given as second
 * argument, and ui.version.defaultVersion when neither exists.
 */
package com.ui.version.view.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ui.version.config.Config;
import com.ui.version.data.StaticVersionData;
import com.ui.version.util.FileUtils;
import com.ui.version.view.tags.freemarker.FreemarkerUiVersionTags;
import com.ui.version.view.tags.velocity.VelocityUiVersionTags;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateModelException;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UiVersionTagsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Expected output for the one known path, formatted like the stored version.
     */
    private static String version;

    @BeforeClass
    public static void loadVersions() throws Exception {
        File f = tmp.newFile("versions.txt");
        FileUtils.writeLines(f, Arrays.asList("/*1700000000000*/", "%2Fstatic%2Fjs%2Fapp.js 1500000000000"));
        Config.getProperties().setProperty("ui.version.versionFile", f.getPath());
        Config.getProperties().setProperty("ui.version.defaultVersion", "dflt");
        // The file is loaded synchronously, once for the whole class, so no listener is needed.
        assertTrue(StaticVersionData.reloadVersionFile());
        version = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(1500000000000L));
    }

    @Test
    public void velocityDirectivePrintsVersionThenFallbackThenDefault() {
        VelocityEngine engine = new VelocityEngine();
        // Registering the class as a custom directive makes #xversion available to templates.
        engine.setProperty(RuntimeConstants.CUSTOM_DIRECTIVES, VelocityUiVersionTags.class.getName());
        engine.init();
        StringWriter out = new StringWriter();
        engine.evaluate(new VelocityContext(), out, "test",
                "#xversion('/static/js/app.js') #xversion('/x.js' 'fb') #xversion('/x.js')");
        assertEquals(version + " fb dflt", out.toString());
    }

    @Test
    public void freemarkerMethodPrintsVersionThenFallbackThenDefault() throws Exception {
        Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
        // Keeps FreeMarker from logging the call that is refused on purpose below.
        cfg.setLogTemplateExceptions(false);
        Template t = new Template("test", "${v('/static/js/app.js')} ${v('/x.js', 'fb')} ${v('/x.js')}", cfg);
        StringWriter out = new StringWriter();
        // The method object is bound to the name v in the data model, so each ${v(...)} call goes
        // to it.
        t.process(Collections.singletonMap("v", new FreemarkerUiVersionTags()), out);
        assertEquals(version + " fb dflt", out.toString());

        try {
            // A call with no arguments must fail with TemplateModelException.
            new Template("test", "${v()}", cfg).process(Collections.singletonMap("v", new FreemarkerUiVersionTags()), new StringWriter());
            fail("no argument must be refused");
        } catch (TemplateModelException e) {
            // expected: the method refuses a call without the resource path
        }
    }
}
