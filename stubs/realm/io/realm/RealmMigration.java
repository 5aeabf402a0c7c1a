// Stand-in for io.realm.RealmMigration (Realm Java 0.8x): run inside a write transaction when a
// store older than its configuration's schemaVersion is opened; returns the version reached.
package io.realm;

public interface RealmMigration {
    long execute(Realm realm, long version);
}
