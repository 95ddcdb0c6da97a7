package com.talvetec.util.collection;

import java.util.Comparator;
import java.util.List;

public class CollectionUtils {

	/**
	 * Inserts the element into a list kept in natural order, after the elements equal to it.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> void insert(List<T> list, Comparable<? super T> element) {
		insert(list, (T)element, (Comparator)Comparator.naturalOrder());
	}

	/**
	 * Inserts the element into a list kept in the comparator's order, after the elements equal to
	 * it. Only the new element is compared with those in the list.
	 */
	public static <T> void insert(List<T> list, T element, Comparator<? super T> comparator) {
		int index = 0;
		// Using >= 0 walks past equal elements, so ties keep their insertion order. Inserting 2
		// into [1, 2, 3] stops at index 2.
		while (index < list.size() && comparator.compare(element, list.get(index)) >= 0) {
			index++;
		}
		list.add(index, element);
	}

}
