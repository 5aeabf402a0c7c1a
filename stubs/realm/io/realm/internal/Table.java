// Stand-in for io.realm.internal.Table (Realm Java 0.8x): a table of typed columns (with link
// targets, a primary key and search-index flags) and its rows, kept in memory and saved with its
// store (ImplicitTransaction) by Java serialization. Row data may change only inside a write
// transaction; schema changes (initTable, migrations) may happen at any time.
package io.realm.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Table implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    final List<String> columnNames = new ArrayList<String>();
    final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    private final Set<Long> searchIndexes = new HashSet<Long>();
    /** -2 while the table has no primary key (-1 is getColumnIndex's "missing"). */
    long primaryKey = -2;
    final List<Row> rows = new ArrayList<Row>();
    /** The store this table belongs to; set again after the store is read from its file. */
    transient ImplicitTransaction group;

    Table(ImplicitTransaction group, String name) {
        this.group = group;
        this.name = name;
    }

    static Object initialValue(ColumnType type) {
        switch (type) {
            case STRING: return "";
            case INTEGER: return 0L;
            case DATE: return new Date(0);
            default: return null;
        }
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String name) {
        return addColumnLink(type, name, null);
    }

    public long addColumnLink(ColumnType type, String name, Table table) {
        columnNames.add(name);
        columnTypes.add(type);
        linkTargets.add(table);
        for (Row row : rows) {
            row.values.add(initialValue(type));
        }
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public long getColumnIndex(String name) {
        return columnNames.indexOf(name);
    }

    public Table getLinkTarget(long columnIndex) {
        return linkTargets.get((int) columnIndex);
    }

    /** Same column names and types in the same order, and links to tables of the same names. */
    public boolean hasSameSchema(Table table) {
        if (!columnNames.equals(table.columnNames) || !columnTypes.equals(table.columnTypes)) {
            return false;
        }
        for (int i = 0; i < linkTargets.size(); i++) {
            Table mine = linkTargets.get(i);
            Table theirs = table.linkTargets.get(i);
            if (mine != null && !mine.getName().equals(theirs.getName())) {
                return false;
            }
        }
        return true;
    }

    public void addSearchIndex(long columnIndex) {
        searchIndexes.add(columnIndex);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return searchIndexes.contains(columnIndex);
    }

    public void setPrimaryKey(String columnName) {
        primaryKey = getColumnIndex(columnName);
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public long size() {
        return rows.size();
    }

    public Row getUncheckedRow(long index) {
        return rows.get((int) index);
    }

    public void setString(long columnIndex, long rowIndex, String value) {
        getUncheckedRow(rowIndex).setString(columnIndex, value);
    }

    public long findFirstString(long columnIndex, String value) {
        return findFirst(columnIndex, value);
    }

    public long findFirstLong(long columnIndex, long value) {
        return findFirst(columnIndex, value);
    }

    private long findFirst(long columnIndex, Object value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i).values.get((int) columnIndex))) {
                return i;
            }
        }
        return TableOrView.NO_MATCH;
    }

    public long addEmptyRow() {
        checkWritable();
        rows.add(new Row(this));
        return rows.size() - 1;
    }

    /** Adds a row holding the given key (a String, or a number for an integer key). */
    public long addEmptyRowWithPrimaryKey(Object value) {
        Row row = new Row(this);
        if (columnTypes.get((int) primaryKey) == ColumnType.INTEGER) {
            row.set(primaryKey, ((Number) value).longValue());
        } else {
            row.set(primaryKey, value);
        }
        rows.add(row);
        return rows.size() - 1;
    }

    /** Deletes a row; links to it from any table of the store become null links. */
    public void remove(long index) {
        checkWritable();
        Row removed = rows.remove((int) index);
        for (Table table : group.tables.values()) {
            for (int column = 0; column < table.linkTargets.size(); column++) {
                if (table.linkTargets.get(column) == this) {
                    for (Row row : table.rows) {
                        if (row.values.get(column) == removed) {
                            row.values.set(column, null);
                        }
                    }
                }
            }
        }
    }

    public void clear() {
        while (!rows.isEmpty()) {
            remove(rows.size() - 1);
        }
    }

    void checkWritable() {
        if (!group.isInWriteTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a write transaction.");
        }
    }
}
