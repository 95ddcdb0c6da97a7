/*
 * Pages rows from a DynamicList into a RichFaces table. The constructor fixes the total row count
 * once. walk loads the requested range into a cache keyed by absolute row index, and setRowKey
 * picks the current row from that cache. A range is fetched only when its first row or size
 * changes, so repeated walks over the same range reuse cached rows.
 */
package com.talvetec.jpa.richfaces;

import com.talvetec.application.util.DynamicList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.ajax4jsf.model.DataVisitor;
import org.ajax4jsf.model.ExtendedDataModel;
import org.ajax4jsf.model.Range;
import org.ajax4jsf.model.SequenceRange;

public class RichfacesDataModel<E> extends ExtendedDataModel<E> {
    private DynamicList<E> dynamicList;
    private Object wrappedData;
    /**
     * Starts at -1 so the first walk over a range starting at row 0 or later sees a change and
     * loads rows.
     */
    private int firstRow = -1;
    private int rows;
    private int rowIndex;
    private int rowCount;
    private Object rowKey;
    private E rowData;
    /**
     * Insertion order makes walk visit the rows in row order.
     */
    private Map<Integer, E> rowDataMap = new LinkedHashMap<>();

    public RichfacesDataModel(DynamicList<E> dynamicList) {
        this.dynamicList = dynamicList;
        setRowCount(dynamicList.count(null));
    }

    public boolean isRowAvailable() {
        // Compares the current key with the total count from the constructor, not with the cached
        // range.
        return ((int) getRowKey()) < rowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public E getRowData() {
        return rowData;
    }

    public void setRowData(E rowData) {
        this.rowData = rowData;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Object getWrappedData() {
        return wrappedData;
    }

    public void setWrappedData(Object wrappedData) {
        this.wrappedData = wrappedData;
    }

    public Object getRowKey() {
        return rowKey;
    }

    public void setRowKey(Object rowKey) {
        this.rowKey = rowKey;
        // A key outside the loaded range gives null row data.
        rowData = rowDataMap.get(rowKey);
    }

    @Override
    public void walk(FacesContext context, DataVisitor visitor, Range range, Object argument) {
        SequenceRange sequence = (SequenceRange) range;
        // check if we need to load rows
        if (firstRow != sequence.getFirstRow() || rows != sequence.getRows()) {
            rowDataMap.clear();
            firstRow = sequence.getFirstRow();
            rows = sequence.getRows();
            List<E> list = dynamicList.list(firstRow, sequence.getRows(), null, null, null);
            // Keys are absolute: a range starting at 20 stores its rows under 20, 21, and so on.
            int idx = sequence.getFirstRow();
            for (E row: list) {
                rowDataMap.put(idx++, row);
            }
        }
        for (Map.Entry<Integer, E> rowDataEntry: rowDataMap.entrySet()) {
            visitor.process(context, rowDataEntry.getKey(), argument);
        }
    }
}
