/*
 * Realm hands out this subclass of Address for managed objects; its getters and setters read and
 * write the inherited row by column index instead of using the Java fields. initTable creates the
 * class_Address table in a new file, validateTable checks an existing one and fills the column
 * indexes, and only after that may any accessor run. copyOrUpdate, copy and update move a plain
 * Address into the Realm, reusing the row with the same token when updating, and record each
 * source-to-managed pair in the shared cache.
 */
package io.realm;

import com.quavobex.droid_quavobex.data.Address;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.TableOrView;

import java.util.HashMap;
import java.util.Map;

public class AddressRealmProxy extends Address
    implements RealmObjectProxy {

    /**
     * Set only by validateTable, which must run before any proxy reads or writes a row.
     */
    private static long INDEX_ADDRESS;
    /**
     * Like INDEX_ADDRESS, each is looked up by column name, so the column order in the file does
     * not matter.
     */
    private static long INDEX_IMAGE;
    private static long INDEX_COINNAME;
    private static long INDEX_DAY;
    private static long INDEX_MONTH;
    private static long INDEX_YEAR;
    private static long INDEX_TOKEN;

    @Override
    public String getAddress() {
        // Every accessor calls realm.checkIfValid() before touching the row; they differ only in
        // column and type.
        realm.checkIfValid();
        return row.getString(INDEX_ADDRESS);
    }

    @Override
    public void setAddress(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ADDRESS, value);
    }

    @Override
    public String getImage() {
        realm.checkIfValid();
        return row.getString(INDEX_IMAGE);
    }

    @Override
    public void setImage(String value) {
        realm.checkIfValid();
        row.setString(INDEX_IMAGE, value);
    }

    @Override
    public String getCoinName() {
        realm.checkIfValid();
        return row.getString(INDEX_COINNAME);
    }

    @Override
    public void setCoinName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_COINNAME, value);
    }

    @Override
    public int getDay() {
        realm.checkIfValid();
        // The column holds a long; the value is narrowed to int.
        return (int) row.getLong(INDEX_DAY);
    }

    @Override
    public void setDay(int value) {
        realm.checkIfValid();
        // The int is widened to long for the INTEGER column; values written through these setters
        // always fit back into int when read.
        row.setLong(INDEX_DAY, value);
    }

    @Override
    public int getMonth() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_MONTH);
    }

    @Override
    public void setMonth(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_MONTH, value);
    }

    @Override
    public int getYear() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_YEAR);
    }

    @Override
    public void setYear(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_YEAR, value);
    }

    @Override
    public int getToken() {
        realm.checkIfValid();
        // The token is the row's primary key, read back as int like the other integer columns.
        return (int) row.getLong(INDEX_TOKEN);
    }

    @Override
    public void setToken(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_TOKEN, value);
    }

    /**
     * Creates the Address table with its columns and primary key when it does not exist yet, and
     * returns the existing table otherwise.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // The hasTable check lets this run on every open; only a new file gets the columns and
        // key.
        if (!transaction.hasTable("class_Address")) {
            Table table = transaction.getTable("class_Address");
            table.addColumn(ColumnType.STRING, "address");
            table.addColumn(ColumnType.STRING, "image");
            table.addColumn(ColumnType.STRING, "coinName");
            table.addColumn(ColumnType.INTEGER, "day");
            table.addColumn(ColumnType.INTEGER, "month");
            table.addColumn(ColumnType.INTEGER, "year");
            table.addColumn(ColumnType.INTEGER, "token");
            // The search index is added before the key is set; validateTable later requires both
            // on token.
            table.addSearchIndex(table.getColumnIndex("token"));
            table.setPrimaryKey("token");
            return table;
        }
        return transaction.getTable("class_Address");
    }

    /**
     * Checks that the stored table matches this class, failing with RealmMigrationNeededException
     * on any difference, and records the column index of each field for the accessors.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Address")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Address class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Address");
        // An added or removed column fails here, before any names are compared.
        if (table.getColumnCount() != 7) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 7 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Maps each column name to its type so the checks below go by name, not position.
        for (long i = 0; i < 7; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        INDEX_ADDRESS = table.getColumnIndex("address");
        INDEX_IMAGE = table.getColumnIndex("image");
        INDEX_COINNAME = table.getColumnIndex("coinName");
        INDEX_DAY = table.getColumnIndex("day");
        INDEX_MONTH = table.getColumnIndex("month");
        INDEX_YEAR = table.getColumnIndex("year");
        INDEX_TOKEN = table.getColumnIndex("token");

        // A field missing from the table makes columnTypes.get return null, so these type checks
        // also catch absent fields.
        String[] stringFields = {"address", "image", "coinName"};
        for (String fieldName : stringFields) {
            if (columnTypes.get(fieldName) != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field or invalid type 'String' for field '" + fieldName + "'");
            }
        }
        // All four Java int fields are stored in INTEGER columns.
        String[] intFields = {"day", "month", "year", "token"};
        for (String fieldName : intFields) {
            if (columnTypes.get(fieldName) != ColumnType.INTEGER) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field or invalid type 'int' for field '" + fieldName + "'");
            }
        }
        // Lookups by key in copyOrUpdate depend on both.
        if (table.getPrimaryKey() != table.getColumnIndex("token")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'token'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("token"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'token'");
        }
    }

    /**
     * Returns a managed Address for the given object: the object itself when this Realm already
     * manages it, the row with the same token updated from it, or a fresh copy.
     */
    public static Address copyOrUpdate(Realm realm, Address object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Same path means the same Realm file, so an object it already manages comes back
        // unchanged, with no copy and no cache entry.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            AddressRealmProxy realmObject = null;
            // With update false no lookup is done and a new row is always made; with update true,
            // a token not found also falls back to copy.
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(Address.class);
                long pkColumnIndex = table.getPrimaryKey();
                // The key is an int, so unlike a string key it needs no null check before the
                // lookup.
                long rowIndex = table.findFirstLong(pkColumnIndex, object.getToken());
                if (rowIndex != TableOrView.NO_MATCH) {
                    realmObject = new AddressRealmProxy();
                    realmObject.realm = realm;
                    realmObject.row = table.getUncheckedRow(rowIndex);
                    // Records which managed row stands for the source object.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates a new row keyed by the object's token and copies every field. Null strings are
     * stored as "".
     */
    public static Address copy(Realm realm, Address newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The row is created already keyed by the token, so the token needs no setter call below.
        Address realmObject = realm.createObject(Address.class, newObject.getToken());
        // The cache entry is made before the fields are copied.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // A null source string is stored as "": an Address from the five-argument constructor has
        // a null coinName, so it reads back as "".
        realmObject.setAddress(newObject.getAddress() != null ? newObject.getAddress() : "");
        realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
        realmObject.setCoinName(newObject.getCoinName() != null ? newObject.getCoinName() : "");
        // Day, month and year are copied as they are, with no range check.
        realmObject.setDay(newObject.getDay());
        realmObject.setMonth(newObject.getMonth());
        realmObject.setYear(newObject.getYear());
        return realmObject;
    }

    /**
     * Overwrites every field but the token, by which the row was found.
     */
    static Address update(Realm realm, Address realmObject, Address newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // Same null-to-"" rule as copy; the token stays as it was, since the row was found by it.
        realmObject.setAddress(newObject.getAddress() != null ? newObject.getAddress() : "");
        realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
        realmObject.setCoinName(newObject.getCoinName() != null ? newObject.getCoinName() : "");
        realmObject.setDay(newObject.getDay());
        realmObject.setMonth(newObject.getMonth());
        realmObject.setYear(newObject.getYear());
        return realmObject;
    }
}
