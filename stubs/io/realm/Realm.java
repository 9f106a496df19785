// Stand-in for Realm's Realm class: an in-memory store of model objects, one table per class,
// with write transactions and change listeners. Realm's native storage cannot run here.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Realm implements Closeable {

    private static Realm instance;
    private static final RealmConfiguration defaultConfiguration = new RealmConfiguration();
    // Instances handed out and not yet closed; with none left the store is closed until reopened.
    private int openCount;

    // One table per class, keyed by primary key; insertion order is the table order.
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();
    // Results that have change listeners; they are told after each commit.
    final List<RealmResults<?>> watchedResults = new ArrayList<>();
    // Bumped on every change, so live results know when to run their query again.
    long version;
    private boolean inTransaction;

    private Realm() {
    }

    /** Starts a new, empty store, as at a process start. */
    public static void init(Context context) {
        instance = new Realm();
    }

    public static Realm getDefaultInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        instance.openCount++;
        return instance;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /** How many instances of the store are open on this thread (the stand-in has one thread). */
    public static int getLocalInstanceCount(RealmConfiguration configuration) {
        return instance == null ? 0 : instance.openCount;
    }

    @Override
    public void close() {
        if (openCount > 0) openCount--;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("A write transaction is already running");
        }
        Map<Class<?>, LinkedHashMap<Object, RealmObject>> snapshot = new HashMap<>();
        tables.forEach((type, table) -> snapshot.put(type, new LinkedHashMap<>(table)));
        inTransaction = true;
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            tables = snapshot;
            throw e;
        } finally {
            inTransaction = false;
            version++;
        }
        for (RealmChangeListener<Realm> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
        for (RealmResults<?> results : new ArrayList<>(watchedResults)) {
            results.notifyListeners();
        }
    }

    /** Stores the object itself, replacing any row with the same primary key in its place. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be stored");
        }
        Object key = fieldValue(object, field -> field.isAnnotationPresent(PrimaryKey.class));
        tables.computeIfAbsent(object.getClass(), type -> new LinkedHashMap<>()).put(key, object);
        version++;
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
    }

    private void checkOpen() {
        if (openCount == 0) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing the store is only allowed inside a transaction");
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> Collection<E> rows(Class<E> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : (Collection<E>) table.values();
    }

    void delete(RealmObject object) {
        checkInTransaction();
        LinkedHashMap<Object, RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.values().removeIf(row -> row == object);
        }
        version++;
    }

    /** Reads the first instance field, walking up the superclasses, that the test accepts. */
    static Object fieldValue(Object object, Predicate<Field> test) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && test.test(field)) {
                    try {
                        field.setAccessible(true);
                        return field.get(object);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No such field in " + object.getClass().getName());
    }
}
