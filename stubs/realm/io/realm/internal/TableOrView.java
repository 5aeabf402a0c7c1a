// Stand-in for io.realm.internal.TableOrView (Realm Java 0.8x): only its "no row found" constant.
package io.realm.internal;

public interface TableOrView {
    long NO_MATCH = -1;
}
