/*
 * Returns a new set without every path that contains any exclude string as a plain substring; a
 * null set gives an empty one, and null excludes copy all paths.
 */
package org.galdarix.uhome.checkstyle;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Filter {

	public Set<String> filter(Set<String> fileSet, String[] excludes) {
		Set<String> set = new HashSet<String>();
		if (fileSet != null) {
			if (excludes != null) {
				for (String path : fileSet) {
					if (!contains(path, excludes)) {
						set.add(path);
					}
				}
			} else {
				set.addAll(fileSet);
			}
		}
		return set;
	}

	private boolean contains(String path, String[] excludes) {
		for (int i = 0; i < excludes.length; i++) {
			// Substring match: "build" drops app/build/A.java but also
			// app/src/main/java/buildutil/B.java.
			if (StringUtils.contains(path, excludes[i])) {
				return true;
			}
		}
		return false;
	}

}
