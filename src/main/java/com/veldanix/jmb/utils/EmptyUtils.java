/*
 * Treats null, a zero-length String and an empty List or Set as empty; any other object, including
 * an empty Map, an array or a blank " " string, counts as non-empty.
 */
package com.veldanix.jmb.utils;

import java.util.List;
import java.util.Set;

public class EmptyUtils {

    public static boolean isEmpty(Object object) {
        boolean isEmpty = false;

        if (object == null) {
            isEmpty = true;
        } else if (object instanceof String) {
            isEmpty = ((String) object).length() == 0;
        } else if (object instanceof List) {
            isEmpty = ((List) object).isEmpty();
        } else if (object instanceof Set) {
            isEmpty = ((Set) object).isEmpty();
        }
        return isEmpty;
    }
}
