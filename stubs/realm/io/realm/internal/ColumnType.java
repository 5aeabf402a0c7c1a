// Stand-in for io.realm.internal.ColumnType (Realm Java 0.8x): the column types this project's
// tables use.
package io.realm.internal;

public enum ColumnType {
    INTEGER, STRING, DATE, LINK
}
