package org.galdarix.uhome.checkstyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class Checker {

    private final String jarPath;

    private final String mainRulePath;

    private final String testRulePath;

    private final File project;

    /**
     * Module name to module directory, as read from settings.gradle.
     */
    private final Map<String, File> modules;

    public Checker(String jarPath, String mainRulePath, String testRulePath, File project, Map<String, File> modules) {
        super();
        this.jarPath = jarPath;
        this.mainRulePath = mainRulePath;
        this.testRulePath = testRulePath;
        this.project = project;
        this.modules = modules;
    }

    public File[] check(Set<String> filePathSet, File output) {
        // Receives the src/main files; the test tree receives both src/test and src/androidTest
        // files.
        File main = new File(output, "main");
        File test = new File(output, "test");
        // Files and reports left from an earlier run into the same folder would be checked again.
        FileUtils.deleteQuietly(output);
        // The trailing separator makes removeStart leave a relative path with no leading
        // separator.
        String root = project.getAbsolutePath() + File.separator;
        for (File module : modules.values()) {
            // A path matches if, relative to the project root, it starts with the module
            // directory's path, e.g. "libs/lib/src/main/java/A.java" for directory libs/lib.
            String modulePath = StringUtils.removeStart(module.getAbsolutePath(), root) + "/";
            String mainPrefix = modulePath + "src/main";
            String testPrefix = modulePath + "src/test";
            String androidTestPrefix = modulePath + "src/androidTest";
            for (String filePath : filePathSet) {
                // Absolute paths from Finder and project-relative ones from a list alike.
                filePath = StringUtils.removeStart(filePath, root);
                File source, target;
                if (StringUtils.startsWith(filePath, mainPrefix)) {
                    // The part after the module's path is resolved again under the module directory.
                    source = new File(module, StringUtils.substringAfter(filePath, modulePath));
                    // For project /p and file /p/app/src/main/A.java, removeStart gives
                    // "/app/src/main/A.java", so the copy lands at main/app/src/main/A.java.
                    target = new File(main, StringUtils.removeStart(source.getAbsolutePath(), project.getAbsolutePath()));
                } else if (StringUtils.startsWithAny(filePath, testPrefix, androidTestPrefix)) {
                    source = new File(module, StringUtils.substringAfter(filePath, modulePath));
                    target = new File(test, StringUtils.removeStart(source.getAbsolutePath(), project.getAbsolutePath()));
                } else {
                    // The file belongs to no source set of this module; another module's pass may
                    // still take it.
                    continue;
                }
                copy(source, target);
            }
        }
        File mainReport = new File(output, "report_main.xml");
        check(mainRulePath, main, mainReport);
        File testReport = new File(output, "report_test.xml");
        check(testRulePath, test, testReport);
        // Main report first, then test; Merger skips a report file that was never written.
        return new File[] { mainReport, testReport };
    }

    private void check(String rulePath, File directory, File report) {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Arguments passed separately so paths containing spaces stay intact
            Process process = runtime.exec(new String[] {
                "java", "-jar", jarPath,
                "-c", rulePath,
                "-f", "xml",
                "-o", report.getAbsolutePath(),
                directory.getAbsolutePath()
            });
            // Checkstyle's own messages, such as a rules file not found, reach the user.
            IOUtils.copy(process.getInputStream(), System.out);
            IOUtils.copy(process.getErrorStream(), System.err);
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the target's parent folders first. A failed copy prints its stack trace and leaves
     * that file out of the tree, and both streams are closed in every case.
     */
    private static void copy(File source, File target) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File parentFile = target.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            fis = new FileInputStream(source);
            fos = new FileOutputStream(target);
            int length = IOUtils.copy(fis, fos);
            System.out.println("size = " + length + " > " + target.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(fos);
        }
    }

}
