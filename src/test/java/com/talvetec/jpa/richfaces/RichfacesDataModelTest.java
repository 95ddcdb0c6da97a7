/*
 * Tests RichfacesDataModel serving rows from a DynamicList. Walking a range visits rows by their
 * index in the whole list, and a page is fetched only when the requested range changes.
 */
package com.talvetec.jpa.richfaces;

import static org.junit.jupiter.api.Assertions.*;

import com.talvetec.application.util.DynamicList;
import com.talvetec.example.Customer;
import com.talvetec.jpa.DatabaseTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.ajax4jsf.model.DataVisitResult;
import org.ajax4jsf.model.DataVisitor;
import org.ajax4jsf.model.SequenceRange;
import org.junit.jupiter.api.Test;

class RichfacesDataModelTest extends DatabaseTest {

	@Test
	void walkVisitsThePageByAbsoluteRowIndex() {
		rollback(() -> {
			RichfacesDataModel<Customer> model = new RichfacesDataModel<>(customers());
			List<String> rows = new ArrayList<>();
			model.walk(FACES, (context, key, argument) -> {
				// Sets each key before reading, since getRowData gives the row of the current key.
				model.setRowKey(key);
				rows.add(key + " " + model.getRowData());
				return DataVisitResult.CONTINUE;
			}, new SequenceRange(1, 2), null);
			// With no sort, the test expects save order with Ana first, so indexes 1 and 2 hold
			// Bruno and Carla.
			assertEquals("[1 Bruno (25), 2 Carla (40)]", rows.toString());
		});
	}

	@Test
	void pageIsLoadedOnlyWhenTheRangeChangesAndRowsAreAvailableUpToTheCount() {
		int[] loads = {0};
		// A list over the letters of "abcde" that counts its loads; its substring needs first plus
		// page size to stay within 5, which every range below keeps.
		RichfacesDataModel<String> model = new RichfacesDataModel<>(new DynamicList<String>() {
			@Override
			public List<String> list(int first, Integer pageSize, String sortField, Boolean sortOrder, Map<String, Object> filters) {
				loads[0]++;
				return Arrays.asList("abcde".substring(first, first + pageSize).split(""));
			}

			@Override
			public int count(Map<String, Object> filters) {
				return 5;
			}

			@Override
			public Class<String> getType() {
				return String.class;
			}
		});
		DataVisitor visitor = (context, key, argument) -> DataVisitResult.CONTINUE;
		model.walk(FACES, visitor, new SequenceRange(2, 2), null);
		// Walking the same range again reuses the page already loaded, so the load count stays at
		// 1.
		model.walk(FACES, visitor, new SequenceRange(2, 2), null);
		assertEquals(1, loads[0]);
		model.walk(FACES, visitor, new SequenceRange(0, 2), null);
		// A new start, and below a new size, each force a fresh load.
		assertEquals(2, loads[0]);
		model.walk(FACES, visitor, new SequenceRange(0, 3), null);
		assertEquals(3, loads[0]);
		model.setRowKey(4);
		// Row 4 is under the count of 5, so it is available, yet the last page loaded covers rows
		// 0 to 2 and holds no data for it.
		assertTrue(model.isRowAvailable());
		assertNull(model.getRowData());
		model.setRowKey(5);
		// Key 5 equals the count, one past the last row.
		assertFalse(model.isRowAvailable());
	}

}
