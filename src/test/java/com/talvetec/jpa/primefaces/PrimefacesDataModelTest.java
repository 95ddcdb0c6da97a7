/*
 * Tests PrimefacesDataModel over a DynamicList. It covers loading a page with string filters,
 * coercing filter values to the property types, ignoring bad page sizes, and reading a table's
 * sort column and order.
 */
package com.talvetec.jpa.primefaces;

import static java.util.Collections.singletonMap;
import static org.junit.jupiter.api.Assertions.*;

import com.talvetec.example.Customer;
import com.talvetec.jpa.DatabaseTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.SortOrder;

class PrimefacesDataModelTest extends DatabaseTest {

	@Test
	void load() {
		rollback(() -> {
			PrimefacesDataModel<Customer> model = new PrimefacesDataModel<>(customers());
			// "40" is coerced to the Integer age, which matches Ana and Carla, sorted by name
			// ascending.
			assertEquals("[Ana (40), Carla (40)]", model.load(0, 10, "name", SortOrder.ASCENDING, singletonMap("age", "40")).toString());
			// After load, the row count is the number of matches, 2.
			assertEquals(2, model.getRowCount());
		});
	}

	@Test
	void filterValuesAreCoercedToThePropertyType() {
		Map<String, Object> filters = new HashMap<>();
		filters.put("age", "40");
		filters.put("city.name", "40");
		filters.put("unknown", "40");
		Map<String, Object> converted = new PrimefacesDataModel<>(customers()).convertFilter(filters);
		// age is an Integer on Customer, so "40" becomes 40; city.name is a String and stays as
		// given, and so does a path that has no property.
		assertEquals(40, converted.get("age"));
		assertEquals("40", converted.get("city.name"));
		assertEquals("40", converted.get("unknown"));
	}

	@Test
	void pageSizeOfZeroOrLessIsIgnored() {
		PrimefacesDataModel<Customer> model = new PrimefacesDataModel<>(customers());
		model.setPageSize(0);
		// A page size of 0 is ignored, which leaves the default of 10.
		assertEquals(10, model.getPageSize());
	}

	@Test
	void sortByAndSortOrder() {
		DataTable table = new DataTable();
		// With no sort column, and then with a column that has no sortBy, there is no sort field.
		assertNull(PrimefacesDataModel.getSortBy(table));
		Column column = new Column();
		table.setSortColumn(column);
		assertNull(PrimefacesDataModel.getSortBy(table));
		column.setValueExpression("sortBy", FACES.getApplication().getExpressionFactory()
				.createValueExpression(FACES.getELContext(), "#{c.city.name}", Object.class));
		// The variable and the braces are dropped from the expression, leaving only the property
		// path.
		assertEquals("city.name", PrimefacesDataModel.getSortBy(table));
		// Case does not matter, so "DESCENDING" gives false; any other word gives null, which
		// DynamicList reads as unsorted.
		assertEquals(Boolean.TRUE, PrimefacesDataModel.convertSortOrder("ascending"));
		assertEquals(Boolean.FALSE, PrimefacesDataModel.convertSortOrder("DESCENDING"));
		assertNull(PrimefacesDataModel.convertSortOrder("unsorted"));
	}

}
