/*
 * Walks each module directory recursively and collects the absolute path of every file whose name
 * ends in .java. A module entry that is itself a .java file is added directly.
 */
package org.galdarix.uhome.checkstyle;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Finder {

    public Set<String> find(Map<String, File> modules) {
        Set<String> fileSet = new HashSet<>();
        for (File module : modules.values()) {
            find(module, fileSet);
        }
        return fileSet;
    }

    private void find(File file, Set<String> fileSet) {
        // Anything that is not a regular file, including a missing path, is treated as a
        // directory.
        if (!file.isFile()) {
            File[] files = file.listFiles();
            // listFiles gives null for a directory that is missing or cannot be read.
            for (int i = 0; files != null && i < files.length; i++) {
                find(files[i], fileSet);
            }
        } else if (StringUtils.endsWith(file.getName(), ".java")) {
            fileSet.add(file.getAbsolutePath());
        }
    }

}
