// Stand-in for Realm Java 10.x's io.realm.exceptions.RealmException (the native library behind the served
// realm-android AAR can't load on the JVM): thrown for a class outside the Realm's schema or a call from a thread
// the configuration forbids.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
