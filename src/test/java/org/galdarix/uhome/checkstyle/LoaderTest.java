/*
 * Checks Loader's two readers: readSettings maps Gradle module names to folders, and readFileList
 * reads a list of paths. Each returns null when its file is absent.
 */
package org.galdarix.uhome.checkstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LoaderTest {

    @TempDir
    Path temp;

    @Test
    public void readsModulesFromSettings() throws IOException {
        File project = temp.toFile();
        Loader loader = new Loader();
        assertNull(loader.readSettings(project));
        // Covers both quote styles, several include lines, and a nested ':libs:core' that maps to
        // libs/core. The later projectDir line for ':lib' wins over libs/old, and rootProject.name
        // adds no entry.
        Files.writeString(temp.resolve("settings.gradle"), "rootProject.name = 'p'\n\ninclude ':app', ':lib'\n"
                + "include ':core'\ninclude \":web\"\ninclude ':libs:core'\nproject(':lib').projectDir = new File('libs/old')\nproject(':lib').projectDir = new File('libs/lib')\n");
        assertEquals(Map.of("app", new File(project, "app"), "lib", new File(project, "libs/lib"), "core", new File(project, "core"),
                "web", new File(project, "web"), "libs:core", new File(project, "libs/core")),
                loader.readSettings(project));
    }

    @Test
    public void readsJavaLinesOfFileList() throws IOException {
        Loader loader = new Loader();
        Path list = temp.resolve("list.txt");
        assertNull(loader.readFileList(" "));
        assertNull(loader.readFileList(list.toString()));
        // Only .java lines are kept, so build.gradle and the blank line are dropped.
        Files.writeString(list, "app/src/main/java/A.java\napp/build.gradle\n\napp/src/test/java/B.java\n");
        assertEquals(Set.of("app/src/main/java/A.java", "app/src/test/java/B.java"), loader.readFileList(list.toString()));
    }

}
