// Stand-in for Realm's RealmResults: a live query result. It runs its query again whenever the
// store has changed since it last looked, so it always shows current data.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Supplier<List<E>> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows;
    private long version = -1;

    RealmResults(Realm realm, Class<E> clazz, Supplier<List<E>> query) {
        this.realm = realm;
        this.clazz = clazz;
        this.query = query;
    }

    private List<E> rows() {
        if (version != realm.version) {
            rows = query.get();
            version = realm.version;
        }
        return rows;
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results");
        }
        return get(0);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, this);
    }

    public void deleteAllFromRealm() {
        realm.checkInTransaction();
        for (E row : new ArrayList<>(rows())) {
            realm.delete(row);
        }
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // Lists compare by content, so this registers by identity: once, with the first listener.
        if (listeners.isEmpty()) {
            realm.watchedResults.add(this);
        }
        listeners.add(listener);
    }

    void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.watchedResults.removeIf(results -> results == this);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.watchedResults.removeIf(results -> results == this);
    }

    /**
     * Realm.executeTransaction calls this right after the commit, so listeners run before
     * executeTransaction returns; Realm delivers such notifications later, through the thread's
     * looper.
     */
    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
