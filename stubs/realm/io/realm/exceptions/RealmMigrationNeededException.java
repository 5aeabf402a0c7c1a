// Stand-in for io.realm.exceptions.RealmMigrationNeededException (Realm Java 0.8x): a stored
// schema that does not match the model classes, or an old store opened without a migration.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        // The path is folded into the message and there is no getPath(), unlike Realm.
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
