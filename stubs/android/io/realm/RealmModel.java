// Stand-in for Realm Java 10.x's io.realm.RealmModel (the native library behind the served realm-android AAR can't
// load on the JVM): the marker interface of the model classes that a Realm stores.
package io.realm;

public interface RealmModel {
}
