package com.mellelin.emas.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Array match tree whose keys are regular expressions. The element of a string array at each index is matched
 * (with String.matches, i.e. exact matching) against the keys of the corresponding tree level, and the subtree of
 * the first matching key is searched further. A leaf node returns its value; if no key on a level matches, null is
 * returned.
 *
 */
public class ArrayMatchTree extends LinkedHashMap<String, ArrayMatchTree> {
    private Integer value;

    public ArrayMatchTree() {
    }

    public ArrayMatchTree(Integer value) {
        this.value = value;
    }

    /**
     * A node without children is a leaf and returns its value, even if array elements remain. An
     * array shorter than a path through the tree throws ArrayIndexOutOfBoundsException.
     */
    private Integer find(int level, String[] strArr) {
        if (size() == 0) {
            return value;
        }
        // Keys are tried in insertion order, so an earlier key wins when several keys match.
        for (Map.Entry<String, ArrayMatchTree> entry : entrySet()) {
            if (strArr[level].matches(entry.getKey())) {
                return entry.getValue().find(level + 1, strArr);
            }
        }
        return null;
    }

    public Integer find(String[] strArr) {
        return find(0, strArr);
    }
}
