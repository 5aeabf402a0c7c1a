/*
 * Maps a Transaction object onto one row of the Realm table "class_Transaction", which has two
 * link columns into "class_Coin" and fourteen scalar columns keyed by the string column
 * "transaction". initTable creates that table when it is absent. validateTable checks an existing
 * table and fills the static column-index fields that every getter and setter reads, so
 * validateTable must run before any accessor is used. JSON objects, streamed JSON and unmanaged
 * Transaction instances come into the table through the static factory methods. These write
 * through the same setters and hand nested Coin data to CoinRealmProxy. Equality and hashing
 * follow the row's location, not its field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.quavobex.droid_quavobex.data.Coin;
import com.quavobex.droid_quavobex.data.Transaction;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.TableOrView;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance reads and writes a single table row through the inherited realm and row fields.
 * The overridden accessors go straight to row rather than to any state declared in Transaction, so
 * a getter always reflects the row's current contents.
 */
public class TransactionRealmProxy extends Transaction
    implements RealmObjectProxy {

    /**
     * Column names in the same order initTable adds them. validateTable walks this list to fill
     * columnIndices, so a new column needs its name here, a column in initTable, checks in
     * validateTable and a higher count than the 16 used there.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("depCoin");
        fieldNames.add("recCoin");
        fieldNames.add("depAmout");
        fieldNames.add("depAddress");
        fieldNames.add("recAmount");
        fieldNames.add("recAddress");
        fieldNames.add("retAdd");
        fieldNames.add("specAmount");
        fieldNames.add("quotedAmount");
        fieldNames.add("destTag");
        fieldNames.add("orderId");
        fieldNames.add("timestamp");
        fieldNames.add("blockChain");
        fieldNames.add("completeStatus");
        fieldNames.add("transaction");
        fieldNames.add("token");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column positions looked up by name in validateTable. They hold Java's default of 0 until
     * that runs, so an accessor used before validation would address column 0 instead of its own
     * column.
     */
    private static long INDEX_DEPCOIN;
    private static long INDEX_RECCOIN;
    private static long INDEX_DEPAMOUT;
    private static long INDEX_DEPADDRESS;
    private static long INDEX_RECAMOUNT;
    private static long INDEX_RECADDRESS;
    private static long INDEX_RETADD;
    private static long INDEX_SPECAMOUNT;
    private static long INDEX_QUOTEDAMOUNT;
    private static long INDEX_DESTTAG;
    private static long INDEX_ORDERID;
    private static long INDEX_TIMESTAMP;
    private static long INDEX_BLOCKCHAIN;
    private static long INDEX_COMPLETESTATUS;
    private static long INDEX_TRANSACTION;
    private static long INDEX_TOKEN;
    /**
     * Name-to-index map rebuilt by each validateTable call from FIELD_NAMES. It is null until
     * validation has run once.
     */
    private static Map<String, Long> columnIndices;

    /**
     * A link cell holds the row index of a Coin row. A null link yields null; otherwise realm.get
     * builds a Coin object for that row of class_Coin.
     */
    @Override
    public Coin getDepCoin() {
        if (row.isNullLink(INDEX_DEPCOIN)) {
            return null;
        }
        return (Coin) realm.get(Coin.class, row.getLink(INDEX_DEPCOIN));
    }

    /**
     * Null clears the link. Otherwise only value.row's index is stored and read back as a row of
     * the linked class_Coin table, so value should already be a row of that table. copy and update
     * ensure this by passing the result of CoinRealmProxy.copyOrUpdate.
     */
    @Override
    public void setDepCoin(Coin value) {
        if (value == null) {
            row.nullifyLink(INDEX_DEPCOIN);
            return;
        }
        row.setLink(INDEX_DEPCOIN, value.row.getIndex());
    }

    /**
     * Same link read as getDepCoin, but on the recCoin column.
     */
    @Override
    public Coin getRecCoin() {
        if (row.isNullLink(INDEX_RECCOIN)) {
            return null;
        }
        return (Coin) realm.get(Coin.class, row.getLink(INDEX_RECCOIN));
    }

    /**
     * Same rule as setDepCoin: null clears the recCoin link, anything else must already be backed
     * by a class_Coin row.
     */
    @Override
    public void setRecCoin(Coin value) {
        if (value == null) {
            row.nullifyLink(INDEX_RECCOIN);
            return;
        }
        row.setLink(INDEX_RECCOIN, value.row.getIndex());
    }

    /**
     * Each scalar accessor from here on calls realm.checkIfValid() and then reads or writes one
     * cell of row at the index resolved by validateTable. Amounts are kept as strings, so no
     * numeric parsing or rounding happens in this class.
     */
    @Override
    public String getDepAmout() {
        realm.checkIfValid();
        return row.getString(INDEX_DEPAMOUT);
    }

    /**
     * The string is written unchanged. copy and update turn null into "" before calling this, and
     * the JSON factories skip null values, so none of them pass null here.
     */
    @Override
    public void setDepAmout(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DEPAMOUT, value);
    }

    @Override
    public String getDepAddress() {
        realm.checkIfValid();
        return row.getString(INDEX_DEPADDRESS);
    }

    @Override
    public void setDepAddress(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DEPADDRESS, value);
    }

    @Override
    public String getRecAmount() {
        realm.checkIfValid();
        return row.getString(INDEX_RECAMOUNT);
    }

    @Override
    public void setRecAmount(String value) {
        realm.checkIfValid();
        row.setString(INDEX_RECAMOUNT, value);
    }

    @Override
    public String getRecAddress() {
        realm.checkIfValid();
        return row.getString(INDEX_RECADDRESS);
    }

    @Override
    public void setRecAddress(String value) {
        realm.checkIfValid();
        row.setString(INDEX_RECADDRESS, value);
    }

    @Override
    public String getRetAdd() {
        realm.checkIfValid();
        return row.getString(INDEX_RETADD);
    }

    @Override
    public void setRetAdd(String value) {
        realm.checkIfValid();
        row.setString(INDEX_RETADD, value);
    }

    @Override
    public String getSpecAmount() {
        realm.checkIfValid();
        return row.getString(INDEX_SPECAMOUNT);
    }

    @Override
    public void setSpecAmount(String value) {
        realm.checkIfValid();
        row.setString(INDEX_SPECAMOUNT, value);
    }

    @Override
    public String getQuotedAmount() {
        realm.checkIfValid();
        return row.getString(INDEX_QUOTEDAMOUNT);
    }

    @Override
    public void setQuotedAmount(String value) {
        realm.checkIfValid();
        row.setString(INDEX_QUOTEDAMOUNT, value);
    }

    @Override
    public String getDestTag() {
        realm.checkIfValid();
        return row.getString(INDEX_DESTTAG);
    }

    @Override
    public void setDestTag(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DESTTAG, value);
    }

    @Override
    public String getOrderId() {
        realm.checkIfValid();
        return row.getString(INDEX_ORDERID);
    }

    @Override
    public void setOrderId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ORDERID, value);
    }

    /**
     * DATE column. The JSON factories accept either a date string or a millisecond count for it.
     */
    @Override
    public Date getTimestamp() {
        realm.checkIfValid();
        return row.getDate(INDEX_TIMESTAMP);
    }

    /**
     * copy and update substitute new Date(0), the epoch, when the source timestamp is null.
     */
    @Override
    public void setTimestamp(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_TIMESTAMP, value);
    }

    @Override
    public String getBlockChain() {
        realm.checkIfValid();
        return row.getString(INDEX_BLOCKCHAIN);
    }

    @Override
    public void setBlockChain(String value) {
        realm.checkIfValid();
        row.setString(INDEX_BLOCKCHAIN, value);
    }

    @Override
    public String getCompleteStatus() {
        realm.checkIfValid();
        return row.getString(INDEX_COMPLETESTATUS);
    }

    @Override
    public void setCompleteStatus(String value) {
        realm.checkIfValid();
        row.setString(INDEX_COMPLETESTATUS, value);
    }

    /**
     * Primary-key column. copyOrUpdate and createOrUpdateUsingJsonObject search it with
     * findFirstString to choose between reusing an existing row and creating a new one.
     */
    @Override
    public String getTransaction() {
        realm.checkIfValid();
        return row.getString(INDEX_TRANSACTION);
    }

    /**
     * Changing this value changes the row's key. update never calls it, because the row it
     * receives was located by this very value.
     */
    @Override
    public void setTransaction(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TRANSACTION, value);
    }

    /**
     * Stored as a Realm INTEGER, which is a long. setToken widens the int and this narrows it
     * back, so a value written by setToken returns unchanged; for example, -7 is stored as -7L and
     * read as -7.
     */
    @Override
    public int getToken() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_TOKEN);
    }

    @Override
    public void setToken(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_TOKEN, value);
    }

    /**
     * Builds class_Transaction only when it does not exist yet, and returns the table in both
     * cases. An existing table comes back untouched and unchecked; checking its shape is
     * validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Transaction")) {
            Table table = transaction.getTable("class_Transaction");
            // A link column needs its target table to exist first, so class_Coin is built through
            // CoinRealmProxy when it is missing. The repeated check before recCoin finds the table
            // already present.
            if (!transaction.hasTable("class_Coin")) {
                CoinRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "depCoin", transaction.getTable("class_Coin"));
            if (!transaction.hasTable("class_Coin")) {
                CoinRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "recCoin", transaction.getTable("class_Coin"));
            // The scalar columns follow the two links in FIELD_NAMES order, giving 16 columns in
            // all, which is the exact count validateTable demands.
            table.addColumn(ColumnType.STRING, "depAmout");
            table.addColumn(ColumnType.STRING, "depAddress");
            table.addColumn(ColumnType.STRING, "recAmount");
            table.addColumn(ColumnType.STRING, "recAddress");
            table.addColumn(ColumnType.STRING, "retAdd");
            table.addColumn(ColumnType.STRING, "specAmount");
            table.addColumn(ColumnType.STRING, "quotedAmount");
            table.addColumn(ColumnType.STRING, "destTag");
            table.addColumn(ColumnType.STRING, "orderId");
            table.addColumn(ColumnType.DATE, "timestamp");
            table.addColumn(ColumnType.STRING, "blockChain");
            table.addColumn(ColumnType.STRING, "completeStatus");
            table.addColumn(ColumnType.STRING, "transaction");
            table.addColumn(ColumnType.INTEGER, "token");
            // The key column gets a search index as well as primary-key status. validateTable
            // rejects a table whose transaction column lacks either of the two.
            table.addSearchIndex(table.getColumnIndex("transaction"));
            table.setPrimaryKey("transaction");
            return table;
        }
        return transaction.getTable("class_Transaction");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch between the stored table and the
     * shape initTable builds. On success it records the column indices that every accessor relies
     * on, so it has to run before any proxy reads or writes a row.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Transaction")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Transaction class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Transaction");
        // The count must be exactly 16, so an extra column fails here just as a missing one does.
        if (table.getColumnCount() != 16) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 16 but was " + table.getColumnCount());
        }
        // Collects the type of each column by name for positions 0 to 15; the count check above
        // guarantees those positions exist.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 16; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A fresh map replaces the previous one on every run. A name for which getColumnIndex
        // returns -1 aborts here, before any INDEX_ field is assigned.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type Transaction");
            }
            columnIndices.put(fieldName, index);
        }
        // Each lookup succeeds at this point because the loop above has already confirmed that
        // every name in FIELD_NAMES is present.
        INDEX_DEPCOIN = table.getColumnIndex("depCoin");
        INDEX_RECCOIN = table.getColumnIndex("recCoin");
        INDEX_DEPAMOUT = table.getColumnIndex("depAmout");
        INDEX_DEPADDRESS = table.getColumnIndex("depAddress");
        INDEX_RECAMOUNT = table.getColumnIndex("recAmount");
        INDEX_RECADDRESS = table.getColumnIndex("recAddress");
        INDEX_RETADD = table.getColumnIndex("retAdd");
        INDEX_SPECAMOUNT = table.getColumnIndex("specAmount");
        INDEX_QUOTEDAMOUNT = table.getColumnIndex("quotedAmount");
        INDEX_DESTTAG = table.getColumnIndex("destTag");
        INDEX_ORDERID = table.getColumnIndex("orderId");
        INDEX_TIMESTAMP = table.getColumnIndex("timestamp");
        INDEX_BLOCKCHAIN = table.getColumnIndex("blockChain");
        INDEX_COMPLETESTATUS = table.getColumnIndex("completeStatus");
        INDEX_TRANSACTION = table.getColumnIndex("transaction");
        INDEX_TOKEN = table.getColumnIndex("token");

        // From here each field is checked for presence and column type in FIELD_NAMES order. The
        // two link fields also require class_Coin to exist and their link target to have the same
        // schema as that table.
        if (!columnTypes.containsKey("depCoin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'depCoin'");
        }
        if (columnTypes.get("depCoin") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Coin' for field 'depCoin'");
        }
        if (!transaction.hasTable("class_Coin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Coin' for field 'depCoin'");
        }
        Table table_2 = transaction.getTable("class_Coin");
        if (!table.getLinkTarget(INDEX_DEPCOIN).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'depCoin': '" + table.getLinkTarget(INDEX_DEPCOIN).getName() + "' expected - was '" + table_2.getName() + "'");
        }
        if (!columnTypes.containsKey("recCoin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'recCoin'");
        }
        if (columnTypes.get("recCoin") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Coin' for field 'recCoin'");
        }
        if (!transaction.hasTable("class_Coin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Coin' for field 'recCoin'");
        }
        Table table_3 = transaction.getTable("class_Coin");
        if (!table.getLinkTarget(INDEX_RECCOIN).hasSameSchema(table_3)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'recCoin': '" + table.getLinkTarget(INDEX_RECCOIN).getName() + "' expected - was '" + table_3.getName() + "'");
        }
        if (!columnTypes.containsKey("depAmout")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'depAmout'");
        }
        if (columnTypes.get("depAmout") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'depAmout'");
        }
        if (!columnTypes.containsKey("depAddress")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'depAddress'");
        }
        if (columnTypes.get("depAddress") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'depAddress'");
        }
        if (!columnTypes.containsKey("recAmount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'recAmount'");
        }
        if (columnTypes.get("recAmount") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'recAmount'");
        }
        if (!columnTypes.containsKey("recAddress")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'recAddress'");
        }
        if (columnTypes.get("recAddress") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'recAddress'");
        }
        if (!columnTypes.containsKey("retAdd")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'retAdd'");
        }
        if (columnTypes.get("retAdd") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'retAdd'");
        }
        if (!columnTypes.containsKey("specAmount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'specAmount'");
        }
        if (columnTypes.get("specAmount") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'specAmount'");
        }
        if (!columnTypes.containsKey("quotedAmount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'quotedAmount'");
        }
        if (columnTypes.get("quotedAmount") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'quotedAmount'");
        }
        if (!columnTypes.containsKey("destTag")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'destTag'");
        }
        if (columnTypes.get("destTag") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'destTag'");
        }
        if (!columnTypes.containsKey("orderId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'orderId'");
        }
        if (columnTypes.get("orderId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'orderId'");
        }
        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp'");
        }
        if (columnTypes.get("timestamp") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'timestamp'");
        }
        if (!columnTypes.containsKey("blockChain")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'blockChain'");
        }
        if (columnTypes.get("blockChain") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'blockChain'");
        }
        if (!columnTypes.containsKey("completeStatus")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'completeStatus'");
        }
        if (columnTypes.get("completeStatus") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'completeStatus'");
        }
        if (!columnTypes.containsKey("transaction")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'transaction'");
        }
        if (columnTypes.get("transaction") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'transaction'");
        }
        // The transaction column must be the primary key and must carry a search index, mirroring
        // the last two calls in initTable.
        if (table.getPrimaryKey() != table.getColumnIndex("transaction")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'transaction'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("transaction"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'transaction'");
        }
        if (!columnTypes.containsKey("token")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'token'");
        }
        if (columnTypes.get("token") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'token'");
        }
    }

    /**
     * Returns the shared unmodifiable list itself; any attempt to change it throws
     * UnsupportedOperationException.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the map built by the most recent validateTable call, or null if validation has not
     * yet run.
     */
    public static Map<String,Long> getColumnIndices() {
        return columnIndices;
    }

    public static String getTableName() {
        return "class_Transaction";
    }

    /**
     * Applies a JSON object to a Transaction. When update is set and a non-null "transaction"
     * value matches an existing row, that row is reused; otherwise a new object is created. Only
     * keys present with a non-null value are written, since org.json's isNull is also true for
     * absent keys. A partial JSON object applied to an existing row therefore leaves its other
     * columns as they were.
     */
    public static Transaction createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Transaction obj = null;
        if (update) {
            Table table = realm.getTable(Transaction.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("transaction")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("transaction"));
                if (rowIndex != TableOrView.NO_MATCH) {
                    // The proxy is wired directly to the found row instead of going through
                    // createObject, so no second row with the same key is made.
                    obj = new TransactionRealmProxy();
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Reached when update is false, the key is missing or null, or no row matched.
        if (obj == null) {
            obj = realm.createObject(Transaction.class);
        }
        // Nested objects go through CoinRealmProxy with the same update flag, and the Coin it
        // returns is linked in.
        if (!json.isNull("depCoin")) {
            obj.setDepCoin(CoinRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("depCoin"), update));
        }
        if (!json.isNull("recCoin")) {
            obj.setRecCoin(CoinRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("recCoin"), update));
        }
        if (!json.isNull("depAmout")) {
            obj.setDepAmout((String) json.getString("depAmout"));
        }
        if (!json.isNull("depAddress")) {
            obj.setDepAddress((String) json.getString("depAddress"));
        }
        if (!json.isNull("recAmount")) {
            obj.setRecAmount((String) json.getString("recAmount"));
        }
        if (!json.isNull("recAddress")) {
            obj.setRecAddress((String) json.getString("recAddress"));
        }
        if (!json.isNull("retAdd")) {
            obj.setRetAdd((String) json.getString("retAdd"));
        }
        if (!json.isNull("specAmount")) {
            obj.setSpecAmount((String) json.getString("specAmount"));
        }
        if (!json.isNull("quotedAmount")) {
            obj.setQuotedAmount((String) json.getString("quotedAmount"));
        }
        if (!json.isNull("destTag")) {
            obj.setDestTag((String) json.getString("destTag"));
        }
        if (!json.isNull("orderId")) {
            obj.setOrderId((String) json.getString("orderId"));
        }
        if (!json.isNull("timestamp")) {
            // A string timestamp is parsed by JsonUtils.stringToDate. Any other value is read as
            // milliseconds since the epoch, so 1000 becomes one second past the epoch.
            Object timestamp = json.get("timestamp");
            if (timestamp instanceof String) {
                obj.setTimestamp(JsonUtils.stringToDate((String) timestamp));
            } else {
                obj.setTimestamp(new Date(json.getLong("timestamp")));
            }
        }
        if (!json.isNull("blockChain")) {
            obj.setBlockChain((String) json.getString("blockChain"));
        }
        if (!json.isNull("completeStatus")) {
            obj.setCompleteStatus((String) json.getString("completeStatus"));
        }
        // For a matched row this writes back the same key value the row was found by, so the key
        // stays as it was.
        if (!json.isNull("transaction")) {
            obj.setTransaction((String) json.getString("transaction"));
        }
        // The token is read as an int and widened to long by setToken.
        if (!json.isNull("token")) {
            obj.setToken((int) json.getInt("token"));
        }
        return obj;
    }

    /**
     * Always creates a new row before reading anything, with no primary-key lookup, then fills it
     * from the stream one name at a time, so fields may arrive in any order. Unknown names and
     * null values are consumed with skipValue, which keeps the reader positioned at the next name.
     */
    public static Transaction createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Transaction obj = realm.createObject(Transaction.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("depCoin")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setDepCoin(CoinRealmProxy.createUsingJsonStream(realm, reader));
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("recCoin")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setRecCoin(CoinRealmProxy.createUsingJsonStream(realm, reader));
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("depAmout")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setDepAmout((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("depAddress")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setDepAddress((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("recAmount")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setRecAmount((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("recAddress")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setRecAddress((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("retAdd")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setRetAdd((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("specAmount")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setSpecAmount((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("quotedAmount")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setQuotedAmount((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("destTag")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setDestTag((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("orderId")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setOrderId((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("timestamp")) {
                if (reader.peek() != JsonToken.NULL) {
                    // Numbers are milliseconds since the epoch. A negative number is consumed but
                    // ignored, so -1 leaves the timestamp unset while 0 sets the epoch itself.
                    // Every other token type goes through JsonUtils.stringToDate.
                    if (reader.peek() == JsonToken.NUMBER) {
                        long timestamp = reader.nextLong();
                        if (timestamp > -1) {
                            obj.setTimestamp(new Date(timestamp));
                        }
                    } else {
                        obj.setTimestamp(JsonUtils.stringToDate(reader.nextString()));
                    }
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("blockChain")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setBlockChain((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("completeStatus")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setCompleteStatus((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("transaction")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setTransaction((String) reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("token")) {
                // JsonReader.nextInt throws NumberFormatException for a value that is not an int,
                // such as 1.5 or a number beyond int range.
                if (reader.peek() != JsonToken.NULL) {
                    obj.setToken((int) reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else {
                // Names outside the sixteen fields are skipped whole, including any nested object
                // or array value.
                reader.skipValue();
            }
        }
        // Closing the object after the loop leaves the reader positioned so that a caller reading
        // an enclosing array or object can continue.
        reader.endObject();
        return obj;
    }

    /**
     * Brings an object into realm. If update is true and a row with the same transaction key
     * exists, the object is merged into that row; otherwise it is copied into a new row. The cache
     * maps source objects to their managed counterparts so that nested copies can find rows
     * already created in the same pass.
     */
    public static Transaction copyOrUpdate(Realm realm, Transaction object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Paths are compared rather than Realm instances, so an object from another instance
        // opened on the same path is returned unchanged.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            TransactionRealmProxy realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(Transaction.class);
                long pkColumnIndex = table.getPrimaryKey();
                long rowIndex = TableOrView.NO_MATCH;
                // With update requested, a null key cannot be looked up, so it is rejected with
                // IllegalArgumentException before any search.
                if (object.getTransaction() == null) {
                    throw new IllegalArgumentException("Primary key value must not be null.");
                }
                rowIndex = table.findFirstString(pkColumnIndex, object.getTransaction());
                if (rowIndex != TableOrView.NO_MATCH) {
                    realmObject = new TransactionRealmProxy();
                    realmObject.realm = realm;
                    realmObject.row = table.getUncheckedRow(rowIndex);
                    // Cached before update runs, so later lookups in the same cache resolve this
                    // source object to the existing row.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    // No row carries that key, so control falls through to copy, which creates
                    // one.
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
     * Creates a row keyed by newObject's transaction value and copies every field into it. The
     * source is cached first so later lookups in the same cache return this row. Nulls are
     * normalised: strings become "", the timestamp becomes new Date(0), and null coin links are
     * left unset.
     */
    public static Transaction copy(Realm realm, Transaction newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        Transaction realmObject = realm.createObject(Transaction.class, newObject.getTransaction());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        Coin depCoinObj = newObject.getDepCoin();
        if (depCoinObj != null) {
            // A Coin already in the cache is linked directly; otherwise
            // CoinRealmProxy.copyOrUpdate brings it in with the caller's update flag.
            Coin cachedCoin = (Coin) cache.get(depCoinObj);
            if (cachedCoin != null) {
                realmObject.setDepCoin(cachedCoin);
            } else {
                realmObject.setDepCoin(CoinRealmProxy.copyOrUpdate(realm, depCoinObj, update, cache));
            }
        }
        Coin recCoinObj = newObject.getRecCoin();
        if (recCoinObj != null) {
            Coin cachedCoin = (Coin) cache.get(recCoinObj);
            if (cachedCoin != null) {
                realmObject.setRecCoin(cachedCoin);
            } else {
                realmObject.setRecCoin(CoinRealmProxy.copyOrUpdate(realm, recCoinObj, update, cache));
            }
        }
        realmObject.setDepAmout(newObject.getDepAmout() != null ? newObject.getDepAmout() : "");
        realmObject.setDepAddress(newObject.getDepAddress() != null ? newObject.getDepAddress() : "");
        realmObject.setRecAmount(newObject.getRecAmount() != null ? newObject.getRecAmount() : "");
        realmObject.setRecAddress(newObject.getRecAddress() != null ? newObject.getRecAddress() : "");
        realmObject.setRetAdd(newObject.getRetAdd() != null ? newObject.getRetAdd() : "");
        realmObject.setSpecAmount(newObject.getSpecAmount() != null ? newObject.getSpecAmount() : "");
        realmObject.setQuotedAmount(newObject.getQuotedAmount() != null ? newObject.getQuotedAmount() : "");
        realmObject.setDestTag(newObject.getDestTag() != null ? newObject.getDestTag() : "");
        realmObject.setOrderId(newObject.getOrderId() != null ? newObject.getOrderId() : "");
        realmObject.setTimestamp(newObject.getTimestamp() != null ? newObject.getTimestamp() : new Date(0));
        realmObject.setBlockChain(newObject.getBlockChain() != null ? newObject.getBlockChain() : "");
        realmObject.setCompleteStatus(newObject.getCompleteStatus() != null ? newObject.getCompleteStatus() : "");
        // A null key is written as "" here.
        realmObject.setTransaction(newObject.getTransaction() != null ? newObject.getTransaction() : "");
        // Token is copied as is, since an int has no null case to normalise.
        realmObject.setToken(newObject.getToken());
        return realmObject;
    }

    /**
     * Overwrites an existing row with newObject's values. Unlike copy, null coins clear the link,
     * nested coins are always handled with update set to true, and the transaction key is left
     * alone because the row was located by it.
     */
    static Transaction update(Realm realm, Transaction realmObject, Transaction newObject, Map<RealmObject, RealmObjectProxy> cache) {
        Coin depCoinObj = newObject.getDepCoin();
        if (depCoinObj != null) {
            Coin cachedCoin = (Coin) cache.get(depCoinObj);
            if (cachedCoin != null) {
                realmObject.setDepCoin(cachedCoin);
            } else {
                realmObject.setDepCoin(CoinRealmProxy.copyOrUpdate(realm, depCoinObj, true, cache));
            }
        } else {
            // Clearing is explicit because the existing row may still hold a link that the new
            // object no longer has.
            realmObject.setDepCoin(null);
        }
        Coin recCoinObj = newObject.getRecCoin();
        if (recCoinObj != null) {
            Coin cachedCoin = (Coin) cache.get(recCoinObj);
            if (cachedCoin != null) {
                realmObject.setRecCoin(cachedCoin);
            } else {
                realmObject.setRecCoin(CoinRealmProxy.copyOrUpdate(realm, recCoinObj, true, cache));
            }
        } else {
            realmObject.setRecCoin(null);
        }
        realmObject.setDepAmout(newObject.getDepAmout() != null ? newObject.getDepAmout() : "");
        realmObject.setDepAddress(newObject.getDepAddress() != null ? newObject.getDepAddress() : "");
        realmObject.setRecAmount(newObject.getRecAmount() != null ? newObject.getRecAmount() : "");
        realmObject.setRecAddress(newObject.getRecAddress() != null ? newObject.getRecAddress() : "");
        realmObject.setRetAdd(newObject.getRetAdd() != null ? newObject.getRetAdd() : "");
        realmObject.setSpecAmount(newObject.getSpecAmount() != null ? newObject.getSpecAmount() : "");
        realmObject.setQuotedAmount(newObject.getQuotedAmount() != null ? newObject.getQuotedAmount() : "");
        realmObject.setDestTag(newObject.getDestTag() != null ? newObject.getDestTag() : "");
        realmObject.setOrderId(newObject.getOrderId() != null ? newObject.getOrderId() : "");
        // A null timestamp is stored as the epoch, new Date(0), just as in copy.
        realmObject.setTimestamp(newObject.getTimestamp() != null ? newObject.getTimestamp() : new Date(0));
        realmObject.setBlockChain(newObject.getBlockChain() != null ? newObject.getBlockChain() : "");
        realmObject.setCompleteStatus(newObject.getCompleteStatus() != null ? newObject.getCompleteStatus() : "");
        realmObject.setToken(newObject.getToken());
        return realmObject;
    }

    /**
     * Linked coins appear only as "Coin" or "null", so the output stays one level deep, for
     * example "Transaction = [{depCoin:Coin},{recCoin:null},...]". A row that is no longer valid
     * prints "Invalid object" without reading any column.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Transaction = [");
        stringBuilder.append("{depCoin:");
        stringBuilder.append(getDepCoin() != null ? "Coin" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{recCoin:");
        stringBuilder.append(getRecCoin() != null ? "Coin" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{depAmout:");
        stringBuilder.append(getDepAmout());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{depAddress:");
        stringBuilder.append(getDepAddress());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{recAmount:");
        stringBuilder.append(getRecAmount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{recAddress:");
        stringBuilder.append(getRecAddress());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{retAdd:");
        stringBuilder.append(getRetAdd());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{specAmount:");
        stringBuilder.append(getSpecAmount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{quotedAmount:");
        stringBuilder.append(getQuotedAmount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{destTag:");
        stringBuilder.append(getDestTag());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{orderId:");
        stringBuilder.append(getOrderId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timestamp:");
        stringBuilder.append(getTimestamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{blockChain:");
        stringBuilder.append(getBlockChain());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{completeStatus:");
        stringBuilder.append(getCompleteStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{transaction:");
        stringBuilder.append(getTransaction());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{token:");
        stringBuilder.append(getToken());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the realm path, table name and row index, the same three things equals compares,
     * so two proxies over the same row hash alike. The long index is folded to an int by XOR of
     * its halves: row 5 gives 5, and row 4294967297 gives 0.
     */
    @Override
    public int hashCode() {
        int result = 17;
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are of the exact same class and point at the same row index
     * of same-named tables in realms with the same path. Field values are never compared, so
     * distinct rows with identical contents are not equal.
     */
    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TransactionRealmProxy aTransaction = (TransactionRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aTransaction.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;;

        String tableName = row.getTable().getName();
        String otherTableName = aTransaction.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aTransaction.row.getIndex()) return false;

        return true;
    }

}
