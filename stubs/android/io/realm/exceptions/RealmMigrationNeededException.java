// Stand-in for Realm Java 10.x's io.realm.exceptions.RealmMigrationNeededException (the native library behind the
// served realm-android AAR can't load on the JVM): a Realm is opened with another schema or schema version than the
// one its file was written with, and the configuration does not allow deleting it.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
