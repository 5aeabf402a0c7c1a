// Stand-in for io.realm.internal.RealmObjectProxy (Realm Java 0.8x): the marker of managed model
// classes (the io.realm.<Model>RealmProxy classes).
package io.realm.internal;

public interface RealmObjectProxy {
}
