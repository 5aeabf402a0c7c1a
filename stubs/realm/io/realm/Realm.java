// Stand-in for io.realm.Realm (Realm Java 0.8x), whose storage engine is native code for phones
// only. One in-memory store (ImplicitTransaction) per file path, shared by every Realm instance for
// that path, read from its file when first opened in a process and written to it on every commit.
// A model class's table is made and checked by its proxy io.realm.<Model>RealmProxy (initTable and
// validateTable, found by name) before first use; managed objects are instances of that proxy.
package io.realm;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nothing here ties an instance to its thread. Realm Java throws when an instance is used from
 * another thread.
 */
public final class Realm {
    private static final Map<String, ImplicitTransaction> STORES = new HashMap<String, ImplicitTransaction>();
    /** Per path, the model classes whose tables are made and checked. */
    private static final Map<String, Set<Class<?>>> READY = new HashMap<String, Set<Class<?>>>();
    private static RealmConfiguration defaultConfiguration;

    private final ImplicitTransaction group;
    /** While a migration runs, getTable hands out tables as stored, without checking them. */
    private boolean migrating;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(ImplicitTransaction group) {
        this.group = group;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        ImplicitTransaction group = STORES.get(configuration.path);
        if (group == null) {
            group = new ImplicitTransaction(configuration.path);
            STORES.put(configuration.path, group);
            READY.put(configuration.path, new HashSet<Class<?>>());
        }
        // This makes a new instance on every call, all sharing the path's store, whereas Realm
        // Java keeps one counted instance per thread.
        Realm realm = new Realm(group);
        if (group.getVersion() == -1) {
            group.setVersion(configuration.schemaVersion);
        } else if (group.getVersion() < configuration.schemaVersion) {
            if (configuration.migration == null) {
                throw new RealmMigrationNeededException(configuration.path, "Realm on disk need to migrate from v" + group.getVersion() + " to v" + configuration.schemaVersion);
            }
            realm.migrating = true;
            realm.beginTransaction();
            try {
                group.setVersion(configuration.migration.execute(realm, group.getVersion()));
                realm.commitTransaction();
            } finally {
                group.endWrite();
                realm.migrating = false;
            }
        }
        return realm;
    }

    public String getPath() {
        return group.getPath();
    }

    /** Instances are never closed here, so every instance stays usable. */
    void checkIfValid() {
    }

    /** Nothing native is held, so closing releases nothing. */
    public void close() {
    }

    public void beginTransaction() {
        group.beginWrite();
    }

    public void commitTransaction() {
        group.commit();
    }

    /** Runs the transaction and commits it; if it throws, the write ends unsaved (no rollback). */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            group.endWrite();
            throw e;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public Table getTable(Class<? extends RealmObject> clazz) {
        if (!migrating) {
            Set<Class<?>> ready = READY.get(getPath());
            if (!ready.contains(clazz)) {
                invoke(clazz, "initTable", ImplicitTransaction.class, group);
                invoke(clazz, "validateTable", ImplicitTransaction.class, group);
                ready.add(clazz);
            }
        }
        return group.getTable("class_" + clazz.getSimpleName());
    }

    /** A managed object (proxy) for the given row. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        Table table = getTable(clazz);
        E object;
        try {
            object = (E) proxyClass(clazz).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        object.realm = this;
        object.row = table.getUncheckedRow(rowIndex);
        return object;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    /** Throws IllegalArgumentException when a row with this key exists already. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        return get(clazz, getTable(clazz).addEmptyRowWithPrimaryKey(primaryKeyValue));
    }

    /**
     * Stores an object, updating the row with the same primary key if there is one, and returns
     * the managed object. Objects it links to are stored the same way.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copyOrUpdate(object, new HashMap<RealmObject, RealmObjectProxy>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<E>();
        Map<RealmObject, RealmObjectProxy> cache = new HashMap<RealmObject, RealmObjectProxy>();
        for (E object : objects) {
            managed.add(copyOrUpdate(object, cache));
        }
        return managed;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyOrUpdate(E object, Map<RealmObject, RealmObjectProxy> cache) {
        Class<? extends RealmObject> clazz = (Class<? extends RealmObject>) (object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass());
        getTable(clazz);
        try {
            Method method = proxyClass(clazz).getMethod("copyOrUpdate", Realm.class, clazz, boolean.class, Map.class);
            return (E) method.invoke(null, this, object, true, cache);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes every object of the class; needs a write transaction. */
    public void clear(Class<? extends RealmObject> clazz) {
        getTable(clazz).clear();
    }

    private static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }

    private static void invoke(Class<?> clazz, String name, Class<?> parameterType, Object argument) {
        try {
            proxyClass(clazz).getMethod(name, parameterType).invoke(null, argument);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(InvocationTargetException e) {
        if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
        }
        throw new IllegalStateException(e.getCause());
    }
}
