// Stand-in for Realm Java 10.x's io.realm.RealmAsyncTask (the native library behind the served realm-android AAR
// can't load on the JVM): the handle that Realm.executeTransactionAsync returns.
package io.realm;

public interface RealmAsyncTask {
    /** Cancels the transaction if it has not started yet. */
    void cancel();

    boolean isCancelled();
}
