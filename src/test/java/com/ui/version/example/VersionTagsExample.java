package com.ui.version.example;

import com.ui.version.data.StaticVersionData;
import com.ui.version.data.StaticVersionDataListener;
import com.ui.version.view.tags.freemarker.FreemarkerUiVersionTags;
import com.ui.version.view.tags.velocity.VelocityUiVersionTags;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;
import java.util.Collections;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;

/**
 * Example: the library's web parts in their hosts. An embedded Jetty servlet context holds
 * StaticVersionDataListener, which loads the version file named in the xiu-ui.properties beside
 * this class's sources (src/test/resources); a Velocity template and a FreeMarker template then
 * print a resource's version. Run it as the README says, after SvnVersionStart has written that file.
 */
public class VersionTagsExample {

    private static final String PATH = "/static/js/app.js";

    public static void main(String[] args) throws Exception {
        // No connector: the context only hosts the listener, no pages are served.
        Server server = new Server();
        ContextHandler context = new ContextHandler("/");
        // The listener starts loading when the context starts, which happens in server.start().
        context.addEventListener(new StaticVersionDataListener());
        server.setHandler(context);
        server.start();

        // The listener loads the file in its own thread; wait for it a little.
        long deadline = System.currentTimeMillis() + 5000;
        // Waits for at most 5 s. If the file is missing or late, the templates still run with an
        // unknown path.
        while (StaticVersionData.getVersion(PATH) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }

        VelocityEngine engine = new VelocityEngine();
        // Registers the directive class, so that #xversion can be used in templates.
        engine.setProperty(RuntimeConstants.CUSTOM_DIRECTIVES, VelocityUiVersionTags.class.getName());
        engine.init();
        StringWriter velocity = new StringWriter();
        engine.evaluate(new VelocityContext(), velocity, "example.vm",
                "<script src=\"" + PATH + "?v=#xversion('" + PATH + "')\"></script>");
        System.out.println("Velocity:   " + velocity);

        Template template = new Template("example.ftl",
                "<script src=\"" + PATH + "?v=${xversion('" + PATH + "')}\"></script>",
                new Configuration(Configuration.VERSION_2_3_32));
        StringWriter freemarker = new StringWriter();
        // The model key must match the method name used in the template, here "xversion".
        template.process(Collections.singletonMap("xversion", new FreemarkerUiVersionTags()), freemarker);
        System.out.println("FreeMarker: " + freemarker);

        // Stopping the server destroys the context, which calls the listener's contextDestroyed.
        server.stop();
    }
}
