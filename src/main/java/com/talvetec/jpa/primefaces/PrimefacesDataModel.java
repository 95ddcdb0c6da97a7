/*
 * Adapts a DynamicList to a PrimeFaces lazy data table. load converts the table's filter values to
 * the entity's property types, counts matching rows for the paginator, then fetches the requested
 * page with the sort order mapped to a Boolean. The type of each filter property is looked up once
 * and cached, including null results.
 */
package com.talvetec.jpa.primefaces;

import com.talvetec.application.util.DynamicList;
import com.talvetec.util.bean.Property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.api.UIColumn;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

public class PrimefacesDataModel<T> extends LazyDataModel<T> {
	
	private static final long serialVersionUID = 1L;
	
	private DynamicList<T> dynamicList;
	private int rowCount;
	private Map<String, Class<?>> filterTypeMap = new HashMap<>();
	private UIComponent binding;
	
	public PrimefacesDataModel(DynamicList<T> dynamicList) {
		this.dynamicList = dynamicList;
		// Sets the default page size to 10.
		setPageSize(10);
	}

	public UIComponent getBinding() {
		return binding;
	}
	
	public void setBinding(UIComponent binding) {
		this.binding = binding;
	}

	public static String getSortBy(DataTable component) {
		UIColumn column = component.getSortColumn();
		if (column == null) {
			return null;
		}
		ValueExpression expression = column.getValueExpression("sortBy");
		if (expression == null) {
			return null;
		}
		String expressionString = expression.getExpressionString();
		// For example, "#{item.customer.name}" loses "#{" and "}" to give "item.customer.name".
		// Everything after the first dot, "customer.name", is returned.
		expressionString = expressionString.substring(2, expressionString.length() - 1);
		return expressionString.substring(expressionString.indexOf(".") + 1);
	}
	
	public static Boolean convertSortOrder(String sortOrder) {
		// Matching ignores case. Any other string, including null, gives null, meaning unsorted.
		if (SortOrder.ASCENDING.name().equalsIgnoreCase(sortOrder)) {
			return Boolean.TRUE;
		} else if (SortOrder.DESCENDING.name().equalsIgnoreCase(sortOrder)) {
			return Boolean.FALSE;
		}
		return null;
	}
	
	@Override
	public List<T> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map filters) {
		Map<String, Object> convertedFilter = convertFilter(filters);
		// Counting runs before listing, so getRowCount reflects the filters of the latest load.
		rowCount = dynamicList.count(convertedFilter);
		Boolean order = sortOrder == SortOrder.ASCENDING ? Boolean.TRUE : sortOrder == SortOrder.DESCENDING ? Boolean.FALSE : null;
		return dynamicList.list(first, pageSize, sortField, order, convertedFilter);
	}
	
	@Override
	public void setPageSize(int pageSize) {
		// A zero or negative size is ignored and the previous page size is kept.
		if (pageSize > 0) {
			super.setPageSize(pageSize);
		}
	}

	public int getRowCount() {
		return rowCount;
	}

	public Class<?> getFilterType(String property) {
		Class<?> type = filterTypeMap.get(property);
		// containsKey tells a cached null apart from a property that has not been looked up yet.
		if (type == null && !filterTypeMap.containsKey(property)) {
			type = Property.getPropertyType(dynamicList.getType(), property);
			filterTypeMap.put(property, type);
		}
		return type;
	}

	// filters must be converted to the correct data types
	public Map<String, Object> convertFilter(Map<String, Object> filters) {
		if (filters == null) {
			return null;
		}
		Map<String, Object> convertedFilters = new HashMap<>();
		ExpressionFactory expressionFactory = FacesContext.getCurrentInstance().getApplication().getExpressionFactory();
		for (Map.Entry<String, Object> filter : filters.entrySet()) {
			Class<?> type = getFilterType(filter.getKey());
			Object value = filter.getValue();
			// Values stay raw when the type accepts a String (String, Object, CharSequence), so
			// HibernateDynamicList applies a contains match. Other values are coerced through EL.
			// For example, "5" for an Integer property becomes 5 and is matched by equality.
			if (value != null && type != null && !type.isAssignableFrom(String.class)) {
				value = expressionFactory.coerceToType(value, type);
			}
			convertedFilters.put(filter.getKey(), value);
		}
		return convertedFilters;
	}
	
}
