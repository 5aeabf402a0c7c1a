// Stand-in for io.realm.internal.ImplicitTransaction (Realm Java 0.8x). Here it is the whole store
// of one Realm file: its tables by name, its schema version and its write-transaction flag. It
// reads the file when created and writes it on commit (Java serialization of the tables).
package io.realm.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImplicitTransaction {
    private final String path;
    Map<String, Table> tables = new LinkedHashMap<String, Table>();
    /** -1 until the store has a version: a store not yet on disk takes its configuration's. */
    private long version = -1;
    private boolean inWriteTransaction;

    @SuppressWarnings("unchecked")
    public ImplicitTransaction(String path) {
        this.path = path;
        if (new File(path).exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
                try {
                    version = in.readLong();
                    tables = (Map<String, Table>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read Realm file " + path, e);
            }
            for (Table table : tables.values()) {
                table.group = this;
            }
        }
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** Returns the table, creating an empty one (no columns) when missing. */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public boolean isInWriteTransaction() {
        return inWriteTransaction;
    }

    public void beginWrite() {
        if (inWriteTransaction) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        inWriteTransaction = true;
    }

    /** Ends the write transaction. Changes already made stay in memory; only commit saves them. */
    public void endWrite() {
        inWriteTransaction = false;
    }

    /** Writes the store to its file and ends the write transaction. */
    public void commit() {
        if (!inWriteTransaction) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeLong(version);
                out.writeObject(tables);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write Realm file " + path, e);
        }
        inWriteTransaction = false;
    }
}
