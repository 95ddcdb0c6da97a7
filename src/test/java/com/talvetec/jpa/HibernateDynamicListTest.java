/*
 * Checks HibernateDynamicList against the four shared rows: paging, sort direction, filters
 * through the joined city, null and numeric filters, and the count. Each case runs inside a
 * rolled-back transaction.
 */
package com.talvetec.jpa;

import static java.util.Collections.singletonMap;
import static org.junit.jupiter.api.Assertions.*;

import com.talvetec.example.Customer;

import java.util.Map;

import org.junit.jupiter.api.Test;

class HibernateDynamicListTest extends DatabaseTest {

	@Test
	void listAndCount() {
		rollback(() -> {
			Map<String, Object> filters = singletonMap("city.name", "isb");
			// Lisbon holds Ana, Carla and Eva, so descending by name with two rows gives Eva and
			// Carla; the count ignores paging and gives 3.
			assertEquals("[Eva (null), Carla (40)]", customers().list(0, 2, "name", false, filters).toString());
			assertEquals(3, customers().count(filters));
		});
	}

	@Test
	void filtersJoinsAndTheStoredCriteria() {
		rollback(() -> {
			HibernateDynamicList<Customer> customers = customers();
			assertEquals("[Eva (null)]", customers.list(0, null, null, null, singletonMap("age", null)).toString());
			// "LIS" still matches Lisbon, so the text filter ignores case.
			assertEquals("[Ana (40), Carla (40), Eva (null)]", customers.list(0, 3, "name", true, singletonMap("city.name", "LIS")).toString());
			// A number filter is exact: age 4 matches nothing, even though 40 contains the digit
			// 4.
			assertEquals(0, customers.count(singletonMap("age", 4)));
			// the filter and the sort on city share one join; a second join on it would fail
			assertEquals("[Bruno (25)]", customers.list(0, 1, "city.name", false, singletonMap("city.name", "o")).toString());
			// Null filters and a null page size give every row.
			assertEquals(4, customers.list(0, null, null, null, null).size());
		});
	}

}
