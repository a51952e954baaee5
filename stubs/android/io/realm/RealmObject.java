// Stand-in for Realm Java 10.x's io.realm.RealmObject (the native library behind the served realm-android AAR can't
// load on the JVM): the base class of the app's model classes. An object is "managed" while it is the copy that an
// in-memory store (RealmStore) holds; queries hand out those copies, so setting a field on one changes the store.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store holding this object while it is managed; transient so that Gson and the copies skip it. */
    transient RealmStore realmStore;

    /** Deletes this object from its Realm; only inside a write transaction. */
    public final void deleteFromRealm() {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalStateException("This object is not managed by a Realm (or was already deleted).");
        }
        store.checkInTransaction();
        store.delete(this);
    }
}
