// Stand-in for Realm Java 10.x's io.realm.Realm (the native library behind the served realm-android AAR can't load
// on the JVM). A Realm instance is a handle, confined to the thread that opened it, on a process-wide in-memory
// store (RealmStore) kept per Realm file path: objects are kept per class, written inside write transactions (one at
// a time per store; a failed executeTransaction rolls its changes back), read by queries evaluated on them.
package io.realm;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import io.realm.exceptions.RealmException;

public class Realm implements Closeable {

    /** The one thread that runs asynchronous transactions and, by default, executeTransactionAwait. */
    public static final ExecutorService WRITE_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RealmWriteExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private final Thread thread = Thread.currentThread();
    private boolean inTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
    }

    static synchronized Context applicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration, RealmStore.open(configuration));
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        store.checkInSchema(clazz);
        return new RealmQuery<>(this, store, clazz);
    }

    /** Copies the object (and the model objects it links to) into the Realm; a row with its primary key is updated. */
    public void insertOrUpdate(RealmModel object) {
        checkIfValid();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        store.checkInTransaction();
        store.copyToStore(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkIfValid();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        store.checkInTransaction();
        for (RealmModel object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
            }
            store.copyToStore(object);
        }
    }

    /** Deletes every object of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        store.checkInSchema(clazz);
        store.checkInTransaction();
        store.deleteAll(clazz);
    }

    /** Starts a write transaction; waits while another thread has one open on the same Realm file. */
    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.path());
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        inTransaction = false;
        store.commit();
    }

    private void cancelTransaction() {
        inTransaction = false;
        store.rollback();
    }

    /** Runs the transaction on this thread inside a write transaction; if it throws, its changes are undone. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkIfValid();
        if (!configuration.allowWritesOnUiThread() && onUiThread()) {
            throw new RealmException("Running transactions on the UI thread has been disabled. It can be enabled by"
                    + " setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
        if (inTransaction) {
            commitTransaction();
        }
    }

    /**
     * Runs the transaction on WRITE_EXECUTOR with a Realm of its own on the same configuration and returns at once.
     * A transaction that throws is rolled back and logged.
     */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkIfValid();
        final RealmConfiguration config = configuration;
        final Future<?> pending = WRITE_EXECUTOR.submit(() -> {
            try (Realm backgroundRealm = Realm.getInstance(config)) {
                backgroundRealm.executeTransaction(transaction);
            } catch (RuntimeException | Error e) {
                Log.e("Realm", "Async transaction failed", e);
            }
        });
        return new RealmAsyncTask() {
            private volatile boolean cancelled;

            @Override
            public void cancel() {
                cancelled = pending.cancel(false) || cancelled;
            }

            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        };
    }

    /** Closes this instance; an open write transaction is cancelled. */
    @Override
    public void close() {
        checkThread();
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        checkThread();
    }

    void checkQueryAllowed() {
        checkIfValid();
        if (!configuration.allowQueriesOnUiThread() && onUiThread()) {
            throw new RealmException("Queries on the UI thread have been disabled. They can be enabled by setting"
                    + " 'RealmConfiguration.Builder.allowQueriesOnUiThread(true)'.");
        }
    }

    private void checkThread() {
        if (thread != Thread.currentThread()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed"
                    + " on the thread they were created.");
        }
    }

    private static boolean onUiThread() {
        Looper main = Looper.getMainLooper();
        return main != null && main.getThread() == Thread.currentThread();
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
