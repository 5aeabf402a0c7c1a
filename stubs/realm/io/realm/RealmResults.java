// Stand-in for io.realm.RealmResults (Realm Java 0.8x): the live result of a query. Every read
// looks at the store as it is now, in table order or in the order last given to sort; remove and
// clear delete the rows from the store (inside a write transaction).
package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames;
    private final List<String> values;
    private String sortField;
    private boolean sortAscending;

    RealmResults(Realm realm, Class<E> clazz, List<String> fieldNames, List<String> values) {
        this.realm = realm;
        this.clazz = clazz;
        this.fieldNames = fieldNames;
        this.values = values;
    }

    /** The matching rows as they are now. */
    private List<Row> rows() {
        Table table = realm.getTable(clazz);
        List<Row> found = new ArrayList<Row>();
        for (long i = 0; i < table.size(); i++) {
            Row row = table.getUncheckedRow(i);
            boolean matches = true;
            for (int f = 0; f < fieldNames.size(); f++) {
                matches &= Objects.equals(values.get(f), row.getString(table.getColumnIndex(fieldNames.get(f))));
            }
            if (matches) {
                found.add(row);
            }
        }
        if (sortField != null) {
            final long column = table.getColumnIndex(sortField);
            final ColumnType type = table.getColumnType(column);
            Collections.sort(found, new Comparator<Row>() {
                @Override
                public int compare(Row a, Row b) {
                    int order;
                    if (type == ColumnType.STRING) {
                        order = a.getString(column).compareTo(b.getString(column));
                    } else if (type == ColumnType.DATE) {
                        order = a.getDate(column).compareTo(b.getDate(column));
                    } else {
                        order = Long.compare(a.getLong(column), b.getLong(column));
                    }
                    return sortAscending ? order : -order;
                }
            });
        }
        return found;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rows().get(location).getIndex());
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Deletes the object at this position from the store and returns it (no longer valid). */
    @Override
    public E remove(int location) {
        E object = get(location);
        object.removeFromRealm();
        return object;
    }

    /** Deletes every object of these results from the store. */
    @Override
    public void clear() {
        for (Row row : rows()) {
            row.getTable().remove(row.getIndex());
        }
    }

    public void sort(String fieldName) {
        sort(fieldName, true);
    }

    public void sort(String fieldName, boolean sortAscending) {
        // The field is not checked here; an unknown one fails at the next read, unlike Realm,
        // which throws IllegalArgumentException at once.
        this.sortField = fieldName;
        this.sortAscending = sortAscending;
    }
}
