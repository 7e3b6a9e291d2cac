package org.galdarix.uhome.checkstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MergerTest {

    @TempDir
    Path temp;

    @Test
    public void joinsReportsPassingOverMissingOne() throws Exception {
        Path main = temp.resolve("report_main.xml");
        Path test = temp.resolve("report_test.xml");
        Files.writeString(main, "<checkstyle version=\"1.1\"><file name=\"A.java\"><error line=\"1\"/></file></checkstyle>");
        Files.writeString(test, "<checkstyle version=\"2.2\"><file name=\"B.java\"/><file name=\"C.java\"/></checkstyle>");
        File output = temp.resolve("out/checkstyle_report.xml").toFile();
        // The missing first input is skipped, so the version comes from report_main (1.1, not
        // 2.2). The out folder does not exist yet, so merge must create it.
        new Merger().merge(output, temp.resolve("missing.xml").toFile(), main.toFile(), test.toFile());
        Element root = new SAXReader().read(output).getRootElement();
        assertEquals("1.1", root.attributeValue("version"));
        List<String> names = new ArrayList<>();
        for (Element file : root.elements("file")) {
            names.add(file.attributeValue("name"));
        }
        // File elements keep argument order and are copied even when they hold no errors, as
        // B.java and C.java do.
        assertEquals(List.of("A.java", "B.java", "C.java"), names);
        assertEquals(1, root.element("file").elements("error").size());
    }

}
