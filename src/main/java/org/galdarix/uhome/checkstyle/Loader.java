package org.galdarix.uhome.checkstyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class Loader {

	/**
	 * Keeps untrimmed lines that end in ".java". Returns null for a blank path or when reading
	 * fails.
	 */
	public Set<String> readFileList(String path) {
		if (StringUtils.isNotBlank(path)) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(path));
				Set<String> set = new HashSet<String>();
				for (String line = null; (line = reader.readLine()) != null;) {
					if (StringUtils.endsWith(line, ".java")) {
						set.add(line);
					}
				}
				return set;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}
		return null;
	}

	/**
	 * Returns null if no settings.gradle is found or it cannot be read.
	 */
	public Map<String, File> readSettings(File project) {
		String path = findSettings(project);
		if (StringUtils.isNotBlank(path)) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(path));
				List<String> modules = new ArrayList<String>();
				List<String> directories = new ArrayList<String>();
				for (String line = null; (line = reader.readLine()) != null;) {
					if (StringUtils.isBlank(line)) {
						continue;
					}
					// Gradle takes double quotes as well as single ones; both are read as single.
					line = StringUtils.replaceChars(line, '"', '\'');
					if (StringUtils.startsWith(line, "include")) {
						// "include ':app', ':lib'" gives app and lib, "include ':libs:core'" gives
						// libs:core. An entry not quoted as ':name' yields null.
						line = StringUtils.substring(line, "include".length());
						String[] split = StringUtils.split(line, ',');
						for (int i = 0; i < split.length; i++) {
							String module = StringUtils.substringBetween(split[i], "':", "'");
							modules.add(module);
						}
					}
					// Lines starting with "project" are kept for the projectDir lookup below.
					if (StringUtils.startsWith(line, "project")) {
						directories.add(line);
					}
				}
				Map<String, File> map = new HashMap<String, File>();
				for (String module : modules) {
					// A custom projectDir overrides the default directory named after the module
					String key = String.format("project(':%s').projectDir", module);
					String value = null;
					for (String dir : directories) {
						if (StringUtils.startsWith(dir, key)) {
							// "project(':lib').projectDir = new File('libs/lib')" gives
							// "libs/lib". When several lines match, the last one wins.
							value = StringUtils.substring(dir, key.length());
							value = StringUtils.substringBetween(value, "('", "')");
						}
					}
					File file;
					if (value == null) {
						// By default ':libs:core' lives in libs/core.
						file = new File(project, StringUtils.replaceChars(module, ':', '/'));
					} else {
						// The custom directory is resolved against the project root.
						file = new File(project, value);
					}
					map.put(module, file);
				}
				return map;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}
		return null;
	}

	/**
	 * Searches depth-first, taking a directory's own settings.gradle before those of its
	 * subdirectories, so the project root's one wins.
	 */
	private String findSettings(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File settings = new File(file, "settings.gradle");
				if (settings.isFile()) {
					return settings.getAbsolutePath();
				}
				File[] children = file.listFiles();
				// listFiles gives null for a directory that cannot be read.
				for (int i = 0; children != null && i < children.length; i++) {
					String path = findSettings(children[i]);
					if (path != null) {
						return path;
					}
				}
			} else if (StringUtils.equals("settings.gradle", file.getName())) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

}
