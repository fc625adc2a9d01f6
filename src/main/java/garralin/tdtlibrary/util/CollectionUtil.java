/*
 * Null-tolerant emptiness checks for any Collection, with isNotEmpty defined as the negation of
 * isEmpty.
 */
package garralin.tdtlibrary.util;

import java.util.Collection;

/**
 * 集合相关方法
 */
public class CollectionUtil {
	/**
	 * 集合为null或没有元素
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * 集合不为null且有元素
	 */
	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}
}
