/*
 * Null-tolerant emptiness checks: a null collection or map counts as empty, so callers need no
 * separate null test.
 */
package com.garralin.cloudquery_cqhxjs.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        // The exact negation of isEmpty, so a null argument gives false.
        return !isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
