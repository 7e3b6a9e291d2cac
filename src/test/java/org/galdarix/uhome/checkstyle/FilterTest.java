/*
 * Checks that Filter drops every path containing any exclude as a substring ("build" removes
 * app/build/B.java, "gen/" removes gen/C.java), returns the set unchanged for null excludes and
 * returns an empty set for null input.
 */
package org.galdarix.uhome.checkstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

public class FilterTest {

    @Test
    public void dropsPathsContainingAnExclude() {
        Filter filter = new Filter();
        Set<String> files = Set.of("app/src/main/A.java", "app/build/B.java", "gen/C.java", "lib/src/main/D.java");
        assertEquals(Set.of("app/src/main/A.java", "lib/src/main/D.java"), filter.filter(files, new String[] { "build", "gen/" }));
        assertEquals(files, filter.filter(files, null));
        assertEquals(Set.of(), filter.filter(null, new String[] { "build" }));
    }

}
