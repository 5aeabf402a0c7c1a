package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.quavobex.droid_quavobex.data.Coin;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.TableOrView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm's managed form of Coin. Each accessor goes through the row at the column index recorded by
 * validateTable.
 */
public class CoinRealmProxy extends Coin
    implements RealmObjectProxy {

    /**
     * Field names in table column order. The list cannot be modified.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // This order must match the columns added in initTable and the count of 5 checked in
        // validateTable.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("name");
        fieldNames.add("symbol");
        fieldNames.add("image");
        fieldNames.add("status");
        fieldNames.add("token");
        // getFieldNames hands out this same list, so it is made unmodifiable.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Set only by validateTable, which must run before any proxy reads or writes a row.
     */
    private static long INDEX_NAME;
    private static long INDEX_SYMBOL;
    private static long INDEX_IMAGE;
    private static long INDEX_STATUS;
    private static long INDEX_TOKEN;

    @Override
    public String getName() {
        realm.checkIfValid();
        return row.getString(INDEX_NAME);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_NAME, value);
    }

    @Override
    public String getSymbol() {
        realm.checkIfValid();
        return row.getString(INDEX_SYMBOL);
    }

    @Override
    public void setSymbol(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SYMBOL, value);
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
    public String getStatus() {
        realm.checkIfValid();
        return row.getString(INDEX_STATUS);
    }

    @Override
    public void setStatus(String value) {
        realm.checkIfValid();
        row.setString(INDEX_STATUS, value);
    }

    @Override
    public String getToken() {
        realm.checkIfValid();
        return row.getString(INDEX_TOKEN);
    }

    @Override
    public void setToken(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TOKEN, value);
    }

    /**
     * Creates the Coin table with its columns and primary key when it does not exist yet, and
     * returns the existing table otherwise. Columns are added in the same order as FIELD_NAMES.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Coin")) {
            Table table = transaction.getTable("class_Coin");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "symbol");
            table.addColumn(ColumnType.STRING, "image");
            table.addColumn(ColumnType.STRING, "status");
            table.addColumn(ColumnType.STRING, "token");
            // validateTable requires both the search index and the primary key on token.
            table.addSearchIndex(table.getColumnIndex("token"));
            table.setPrimaryKey("token");
            return table;
        }
        return transaction.getTable("class_Coin");
    }

    /**
     * Checks that the stored table matches this class, failing with RealmMigrationNeededException
     * on any difference, and records the column index of each field for the accessors.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Coin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Coin class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Coin");
        // Exactly five columns are accepted, so any added or removed field needs a migration.
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // These are recorded before the checks below. If a check throws, they already hold this
        // table's positions.
        INDEX_NAME = table.getColumnIndex("name");
        INDEX_SYMBOL = table.getColumnIndex("symbol");
        INDEX_IMAGE = table.getColumnIndex("image");
        INDEX_STATUS = table.getColumnIndex("status");
        INDEX_TOKEN = table.getColumnIndex("token");

        // All five fields are Strings, so one check per field covers presence and type.
        for (String fieldName : getFieldNames()) {
            if (!columnTypes.containsKey(fieldName)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field '" + fieldName + "'");
            }
            if (columnTypes.get(fieldName) != ColumnType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field '" + fieldName + "'");
            }
        }
        // Lookups by key in copyOrUpdate and createOrUpdateUsingJsonObject depend on both.
        if (table.getPrimaryKey() != table.getColumnIndex("token")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'token'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("token"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'token'");
        }
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * This must match the "class_Coin" name used in initTable and validateTable.
     */
    public static String getTableName() {
        return "class_Coin";
    }

    /**
     * Builds or updates a Coin from a JSONObject. With update set, an existing row with the same
     * token is reused; otherwise a new row is created. Only keys that are present and not null are
     * written.
     */
    public static Coin createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Coin obj = null;
        if (update) {
            Table table = realm.getTable(Coin.class);
            long pkColumnIndex = table.getPrimaryKey();
            // isNull is true both for a missing token and for a JSON null; either way no lookup is
            // made.
            if (!json.isNull("token")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("token"));
                if (rowIndex != TableOrView.NO_MATCH) {
                    obj = new CoinRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // A new row is made when update is false, the token is absent, or no row has that
            // token.
            obj = realm.createObject(Coin.class);
        }
        // Keys that are absent or null leave the field as it was. A found row keeps its old value,
        // and a new row keeps its default.
        if (!json.isNull("name")) {
            obj.setName((String) json.getString("name"));
        }
        if (!json.isNull("symbol")) {
            obj.setSymbol((String) json.getString("symbol"));
        }
        if (!json.isNull("image")) {
            obj.setImage((String) json.getString("image"));
        }
        if (!json.isNull("status")) {
            obj.setStatus((String) json.getString("status"));
        }
        // For a found row this writes back the key it was found by. For example,
        // {"token":"0","status":"unavailable"} with update changes only the status of row "0".
        if (!json.isNull("token")) {
            obj.setToken((String) json.getString("token"));
        }
        return obj;
    }

    /**
     * Builds a new Coin from a streaming reader positioned at an object start. Unknown names and
     * null values are skipped so the reader stays in step.
     */
    public static Coin createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Coin obj = realm.createObject(Coin.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is consumed so the reader moves on, and the field stays unset.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("name")) {
                obj.setName((String) reader.nextString());
            } else if (name.equals("symbol")) {
                obj.setSymbol((String) reader.nextString());
            } else if (name.equals("image")) {
                obj.setImage((String) reader.nextString());
            } else if (name.equals("status")) {
                obj.setStatus((String) reader.nextString());
            } else if (name.equals("token")) {
                obj.setToken((String) reader.nextString());
            } else {
                // skipValue consumes an unknown value whole, including nested objects and arrays.
                reader.skipValue();
            }
        }
        // The loop has reached the object's end, so endObject leaves the reader after this coin.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed Coin for the given object: the object itself when this Realm already
     * manages it, the row with the same token updated from it, or a fresh copy.
     */
    public static Coin copyOrUpdate(Realm realm, Coin object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The same path means this Realm already manages the object, so it is returned as is.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            CoinRealmProxy realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(Coin.class);
                long pkColumnIndex = table.getPrimaryKey();
                // A null key is rejected only when update is true; the lookup below cannot match
                // it.
                if (object.getToken() == null) {
                    throw new IllegalArgumentException("Primary key value must not be null.");
                }
                long rowIndex = table.findFirstString(pkColumnIndex, object.getToken());
                if (rowIndex != TableOrView.NO_MATCH) {
                    realmObject = new CoinRealmProxy();
                    realmObject.realm = realm;
                    realmObject.row = table.getUncheckedRow(rowIndex);
                    // The cache maps the unmanaged object to its managed row for the rest of this
                    // copy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    // With no row for this token, the object is copied into a new row instead.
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
    public static Coin copy(Realm realm, Coin newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The row is created with the token as its primary key.
        Coin realmObject = realm.createObject(Coin.class, newObject.getToken());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Null strings are saved as "", so a copied Coin never reads back null for these fields.
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setSymbol(newObject.getSymbol() != null ? newObject.getSymbol() : "");
        realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
        realmObject.setStatus(newObject.getStatus() != null ? newObject.getStatus() : "");
        realmObject.setToken(newObject.getToken() != null ? newObject.getToken() : "");
        return realmObject;
    }

    /**
     * Overwrites every field but the token, by which the row was found.
     */
    static Coin update(Realm realm, Coin realmObject, Coin newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setName(newObject.getName() != null ? newObject.getName() : "");
        realmObject.setSymbol(newObject.getSymbol() != null ? newObject.getSymbol() : "");
        realmObject.setImage(newObject.getImage() != null ? newObject.getImage() : "");
        realmObject.setStatus(newObject.getStatus() != null ? newObject.getStatus() : "");
        // The token is not written, so the key the row was found by stays as it was.
        return realmObject;
    }
}
