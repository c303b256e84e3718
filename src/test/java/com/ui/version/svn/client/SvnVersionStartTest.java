package com.ui.version.svn.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ui.version.config.Config;
import com.ui.version.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SvnVersionStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesHeaderAndOneLinePerMatchingFileOfTheRepository() throws Exception {
        File src = tmp.newFolder("src");
        // The names cover a lower-case and an upper-case .js match, a name with no dot before js,
        // a .css file and a file no rule accepts.
        for (String name : new String[] {"static/js/app.js", "static/js/LIB.JS", "static/js/appjs", "static/css/site.css", "doc/readme.txt"}) {
            File f = new File(src, name);
            f.getParentFile().mkdirs();
            FileUtils.writeLines(f, Arrays.asList(name));
        }
        File repo = new File(tmp.getRoot(), "repo");
        run("svnadmin", "create", repo.getPath());
        // svn needs a URL, so the repository directory is addressed with the file scheme.
        String url = "file://" + repo.getAbsolutePath();
        run("svn", "import", "-q", "-m", "init", src.getPath(), url);
        File out = new File(tmp.getRoot(), "versions.txt");
        Config.getProperties().setProperty("ui.svn.filterRegex", "*.JS,*.css");

        // The arguments are the output file, then the repository URL.
        SvnVersionStart.main(new String[] {out.getPath(), url});

        List<String> lines = FileUtils.readLines(out);
        assertTrue(lines.get(0), lines.get(0).matches("/\\*\\d{13}\\*/"));
        List<String> paths = new ArrayList<String>();
        for (String line : lines.subList(1, lines.size())) {
            String[] parts = line.split(" ");
            assertTrue(line, parts[1].matches("\\d{13}"));
            paths.add(parts[0]);
        }
        // The dot of "*.js" is literal, so "appjs" is left out; matching ignores case.
        assertEquals("[%2Fstatic%2Fcss%2Fsite.css, %2Fstatic%2Fjs%2FLIB.JS, %2Fstatic%2Fjs%2Fapp.js]", paths.toString());
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        // inheritIO shows the tool's output; a non-zero exit fails with the command line as the
        // message.
        assertEquals(String.join(" ", command), 0, p.waitFor());
    }
}
