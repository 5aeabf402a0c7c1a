// Stand-in for io.realm.internal.Row / UncheckedRow (Realm Java 0.8x): one stored row, which is
// also the handle a managed object keeps. Its index is its current place in its table, so it stays
// right when other rows are deleted; a link holds the target Row itself and reads as that row's
// index.
package io.realm.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Row implements Serializable {
    private static final long serialVersionUID = 1L;

    final Table table;
    /** One value per column: String, Long, Date, or the linked Row (null for no link). */
    final List<Object> values = new ArrayList<Object>();

    Row(Table table) {
        this.table = table;
        for (ColumnType type : table.columnTypes) {
            values.add(Table.initialValue(type));
        }
    }

    public Table getTable() {
        return table;
    }

    /** The row's place in its table, or -1 once it has been deleted. */
    public long getIndex() {
        return table.rows.indexOf(this);
    }

    public boolean isAttached() {
        return getIndex() != -1;
    }

    public String getString(long columnIndex) {
        return (String) values.get((int) columnIndex);
    }

    public void setString(long columnIndex, String value) {
        set(columnIndex, value);
    }

    public long getLong(long columnIndex) {
        return (Long) values.get((int) columnIndex);
    }

    public void setLong(long columnIndex, long value) {
        set(columnIndex, value);
    }

    public Date getDate(long columnIndex) {
        return new Date(((Date) values.get((int) columnIndex)).getTime());
    }

    public void setDate(long columnIndex, Date date) {
        set(columnIndex, new Date(date.getTime()));
    }

    public boolean isNullLink(long columnIndex) {
        return values.get((int) columnIndex) == null;
    }

    public long getLink(long columnIndex) {
        return ((Row) values.get((int) columnIndex)).getIndex();
    }

    public void setLink(long columnIndex, long value) {
        set(columnIndex, table.getLinkTarget(columnIndex).getUncheckedRow(value));
    }

    public void nullifyLink(long columnIndex) {
        set(columnIndex, null);
    }

    /** Every write goes through here: it needs a write transaction and keeps the key unique. */
    void set(long columnIndex, Object value) {
        table.checkWritable();
        if (columnIndex == table.primaryKey) {
            for (Row other : table.rows) {
                if (other != this && value != null && value.equals(other.values.get((int) columnIndex))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + value);
                }
            }
        }
        values.set((int) columnIndex, value);
    }
}
