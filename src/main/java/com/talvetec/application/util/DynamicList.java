package com.talvetec.application.util;

import java.util.List;
import java.util.Map;

/**
 * A list that is loaded page by page, filtered and sorted on request.
 */
public interface DynamicList<T> {

	/**
	 * A pageSize of null loads every row from first on. A sortOrder of true means ascending, and
	 * null leaves the rows unsorted. Filters map property paths to their values.
	 */
	List<T> list(int first, Integer pageSize, String sortField, Boolean sortOrder, Map<String, Object> filters);

	/**
	 * Counts the rows that pass the same filters as list, with no paging or sorting.
	 */
	int count(Map<String, Object> filters);

	Class<T> getType();

}
