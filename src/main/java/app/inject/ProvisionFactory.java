package app.inject;

/**
 * A provider that builds one binding of the object graph: the hand-written factories in app.di2 and
 * app.viewmodel implement it, and each is passed where a javax.inject.Provider is expected.
 */
public interface ProvisionFactory<T> extends javax.inject.Provider<T> {
}
