package org.galdarix.uhome.checkstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CheckStyleTest {

    /**
     * Resolved against the working directory, so tests must start from the folder that holds
     * stubs.
     */
    private static final String JAR = new File("stubs/checkstyle/target/checkstyle-all.jar").getAbsolutePath();

    @TempDir
    Path temp;

    private File project() throws IOException {
        File project = temp.resolve("project").toFile();
        // The projectDir line moves ':lib' to libs/lib, while ':gone' has no folder on disk; the
        // expected results show the run still completes.
        write(project, "settings.gradle", "include ':app', ':lib', ':gone'\nproject(':lib').projectDir = new File('libs/lib')\n");
        write(project, "app/src/main/java/a/A.java", "package a;\npublic class A { int x; }\n");
        write(project, "app/src/main/java/a/Skip.java", "package a;\npublic class Skip { int s; }\n");
        // A non-Java resource that the whole-project test expects to be absent from the report, as
        // is G.java under app/build below.
        write(project, "app/src/main/res/values/strings.xml", "<resources>\t</resources>");
        write(project, "app/src/test/java/a/ATest.java", "package a;\npublic class ATest { int y; }\n");
        write(project, "libs/lib/src/main/java/b/B.java", "package b;\npublic class B { int z; }\n");
        write(project, "app/build/generated/a/G.java", "package a;\npublic class G { int g; }\n");
        return project;
    }

    private static void write(File parent, String path, String text) throws IOException {
        File file = new File(parent, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the tool and returns the files of the merged report, each of which must hold errors. */
    private Set<String> run(File project, String... extra) throws Exception {
        String[] base = { "-j", JAR, "-p", project.getPath(), "-o", temp.toString(), "-mr", "/sun_checks.xml", "-tr", "/google_checks.xml" };
        String[] args = new String[base.length + extra.length];
        System.arraycopy(base, 0, args, 0, base.length);
        System.arraycopy(extra, 0, args, base.length, extra.length);
        CheckStyle.main(args);
        Document report = new SAXReader().read(temp.resolve("checkstyle_dir/checkstyle_report.xml").toFile());
        assertEquals("12.3.1", report.getRootElement().attributeValue("version"));
        Set<String> files = new HashSet<>();
        for (Element file : report.getRootElement().elements("file")) {
            // Any file listed with no error elements fails the test, so the returned set holds
            // only files with findings.
            assertFalse(file.elements("error").isEmpty());
            files.add(temp.resolve("checkstyle_dir").relativize(Path.of(file.attributeValue("name"))).toString());
        }
        return files;
    }

    @Test
    public void checksWholeProject() throws Exception {
        // ATest.java lands under test/, and B.java lands under main/ with its remapped libs/lib
        // path.
        assertEquals(Set.of("main/app/src/main/java/a/A.java", "main/app/src/main/java/a/Skip.java",
                "test/app/src/test/java/a/ATest.java", "main/libs/lib/src/main/java/b/B.java"), run(project()));
    }

    @Test
    public void checksListedFilesLessExcludes() throws Exception {
        File list = temp.resolve("list.txt").toFile();
        // strings.xml is listed but expected absent, since only .java lines of the list are kept.
        // The exclude "Skip" drops Skip.java, and "other" matches nothing.
        write(temp.toFile(), "list.txt", "app/src/main/java/a/A.java\napp/src/main/java/a/Skip.java\n"
                + "app/src/main/res/values/strings.xml\napp/src/test/java/a/ATest.java\nlibs/lib/src/main/java/b/B.java\n");
        // A full run comes first, so the assertion also shows that the second run's report
        // replaces the earlier one, which held Skip.java.
        run(project());
        assertEquals(Set.of("main/app/src/main/java/a/A.java", "test/app/src/test/java/a/ATest.java",
                "main/libs/lib/src/main/java/b/B.java"), run(project(), "-l", list.getPath(), "-e", "Skip,other"));
    }

    /**
     * Returns standard output, then standard error; finally restores the original streams even if
     * main throws.
     */
    private static String[] capture(String... args) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(outBytes, true));
            System.setErr(new PrintStream(errBytes, true));
            CheckStyle.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] { outBytes.toString(), errBytes.toString() };
    }

    @Test
    public void printsVersionAndHelpAlone() {
        assertEquals("ubic-cs version: 1.0.2" + System.lineSeparator(), capture("-v")[0]);
        String[] help = capture("-h");
        assertTrue(help[0].startsWith("usage: java -jar ubic-cs.jar"));
        assertEquals("", help[1]);
    }

    @Test
    public void showsCheckstyleErrors() throws IOException {
        // /none.xml is a rule path that the test expects main to name on standard output while
        // returning normally, since any exception would fail the test.
        String[] printed = capture("-j", JAR, "-p", project().getPath(), "-o", temp.toString(), "-mr", "/none.xml", "-tr", "/google_checks.xml");
        assertTrue(printed[0].contains("none.xml"));
    }

    @Test
    public void missingRequiredOptionWritesNothing() {
        String[] printed = capture("-j", JAR, "-o", temp.toString(), "-mr", "/sun_checks.xml", "-tr", "/google_checks.xml");
        assertTrue(printed[0].startsWith("usage:"));
        assertTrue(printed[1].contains("MissingOptionException"));
        assertFalse(temp.resolve("checkstyle_dir").toFile().exists());
    }

}
