// Stand-in for io.realm.RealmQuery (Realm Java 0.8x): equality conditions on String fields, all of
// which a result row must meet.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * An unknown field name is not checked here and fails only when the results are read, unlike
     * Realm, which throws IllegalArgumentException at once.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, clazz, fieldNames, values);
    }
}
