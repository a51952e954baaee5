// Stand-in for Realm Java 10.x's io.realm.RealmQuery (the native library behind the served realm-android AAR can't
// load on the JVM): a query over the objects of one class in the in-memory store, its conditions evaluated for real
// on the stored objects' fields. A field path may go through links ("containerInfoList.jobId"): through a list it
// matches when any element matches.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private final Realm realm;
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<String[]> paths = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
    }

    /** Objects whose (integer) field at fieldName equals value. */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        realm.checkIfValid();
        paths.add(store.integerPath(clazz, fieldName));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkQueryAllowed();
        return new RealmResults<>(realm, store, store.find(clazz, paths, values, Integer.MAX_VALUE));
    }

    /** The first matching object in store order, or null. */
    public E findFirst() {
        realm.checkQueryAllowed();
        List<E> found = store.find(clazz, paths, values, 1);
        return found.isEmpty() ? null : found.get(0);
    }
}
