// Stand-in for io.realm.RealmObject (Realm Java 0.8x): the base of the model classes. A managed
// object is an io.realm.<Model>RealmProxy whose accessors read and write its row; an object made
// with new is unmanaged (realm and row are null) and keeps its values in its own fields.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {
    protected Realm realm;
    protected Row row;

    /** True while the object is managed and its row has not been deleted. */
    public boolean isValid() {
        return row != null && row.isAttached();
    }

    /** Deletes the object's row from the store; needs a write transaction. */
    public void removeFromRealm() {
        if (row == null) {
            throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.checkIfValid();
        row.getTable().remove(row.getIndex());
    }
}
