// Stand-in for Realm Java 10.x's io.realm.RealmList (the native library behind the served realm-android AAR can't
// load on the JVM): the list type of a model's to-many field. Stored objects keep their RealmList; linked model
// objects are copied into the store when the owner is (RealmStore), and removed from it when they are deleted.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        return items.set(location, object);
    }

    @Override
    public void add(int location, E object) {
        items.add(location, object);
    }

    @Override
    public E remove(int location) {
        return items.remove(location);
    }
}
