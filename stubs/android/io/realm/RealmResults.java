// Stand-in for Realm Java 10.x's io.realm.RealmResults (the native library behind the served realm-android AAR can't
// load on the JVM): the stored objects a query (or a @LinkingObjects backlink) found, in store order. It is the list
// of the managed objects themselves, taken when the query ran.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final RealmStore store;
    private final List<E> rows;

    RealmResults(Realm realm, RealmStore store, List<E> rows) {
        this.realm = realm;
        this.store = store;
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Deletes every object of these results from the Realm (only inside a write transaction); the results are empty
     * afterwards. True when something was deleted.
     */
    public boolean deleteAllFromRealm() {
        if (realm != null) {
            realm.checkIfValid();
        }
        store.checkInTransaction();
        boolean deleted = false;
        for (E row : rows) {
            deleted |= store.delete((RealmModel) row);
        }
        rows.clear();
        return deleted;
    }
}
