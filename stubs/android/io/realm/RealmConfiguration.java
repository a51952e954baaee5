// Stand-in for Realm Java 10.x's io.realm.RealmConfiguration (the native library behind the served realm-android AAR
// can't load on the JVM): which Realm file (a store in memory, keyed by the file's path under the app's files
// directory), its schema (the classes of the @RealmModule modules, all model classes without modules), its schema
// version, and what the Realm allows.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import io.realm.annotations.RealmModule;

/**
 * Unlike Realm's RealmConfiguration, equals and hashCode are not overridden, so two configurations
 * built with the same settings still compare as different objects.
 */
public class RealmConfiguration {

    private final String path;
    private final Set<Class<?>> schema; // null: every model class
    private final long schemaVersion;
    private final boolean deleteRealmIfMigrationNeeded;
    private final boolean allowWritesOnUiThread;
    private final boolean allowQueriesOnUiThread;

    private RealmConfiguration(Builder builder) {
        path = new File(builder.directory, builder.fileName).getAbsolutePath();
        schema = builder.schema == null ? null : Collections.unmodifiableSet(builder.schema);
        schemaVersion = builder.schemaVersion;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        allowWritesOnUiThread = builder.allowWritesOnUiThread;
        allowQueriesOnUiThread = builder.allowQueriesOnUiThread;
    }

    /**
     * These accessors are package-private here, while Realm's class offers public getters such as
     * getPath and getSchemaVersion.
     */
    String path() {
        return path;
    }

    Set<Class<?>> schema() {
        return schema;
    }

    long schemaVersion() {
        return schemaVersion;
    }

    boolean deleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    boolean allowWritesOnUiThread() {
        return allowWritesOnUiThread;
    }

    boolean allowQueriesOnUiThread() {
        return allowQueriesOnUiThread;
    }

    public static class Builder {
        private final File directory;
        private String fileName = "default.realm";
        private Set<Class<?>> schema;
        private long schemaVersion;
        private boolean deleteRealmIfMigrationNeeded;
        private boolean allowWritesOnUiThread;
        private boolean allowQueriesOnUiThread = true;

        public Builder() {
            Context context = Realm.applicationContext();
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            fileName = filename;
            return this;
        }

        /** The schema becomes the classes of these @RealmModule classes (every model class if one has allClasses). */
        public Builder modules(Object baseModule, Object... additionalModules) {
            Set<Class<?>> classes = new HashSet<>();
            boolean all = false;
            for (Object module : concat(baseModule, additionalModules)) {
                RealmModule annotation = module == null ? null : module.getClass().getAnnotation(RealmModule.class);
                if (annotation == null) {
                    throw new IllegalArgumentException((module == null ? "null" : module.getClass().getName())
                            + " is not a RealmModule. Add @RealmModule to the class definition.");
                }
                all |= annotation.allClasses();
                classes.addAll(Arrays.asList(annotation.classes()));
            }
            schema = all ? null : classes;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            this.allowWritesOnUiThread = allowWritesOnUiThread;
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allowQueriesOnUiThread) {
            this.allowQueriesOnUiThread = allowQueriesOnUiThread;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }

        private static Object[] concat(Object first, Object[] rest) {
            Object[] all = new Object[1 + (rest == null ? 0 : rest.length)];
            all[0] = first;
            if (rest != null) {
                System.arraycopy(rest, 0, all, 1, rest.length);
            }
            return all;
        }
    }
}
