// Stand-in for Realm Java 10.x's storage (the native library behind the served realm-android AAR can't load on the
// JVM): one in-memory store per Realm file path, for the life of the process. It keeps the managed copies of the
// model objects per class, in insertion order; their persisted fields (all instance fields of the model class but
// transient, @Ignore and @LinkingObjects ones) are read and written by reflection. @PrimaryKey makes insertOrUpdate
// update the row with the same key; links to other model objects are copied into their own tables; deleting an
// object unlinks it; @LinkingObjects fields are filled with the objects linking to it when a query returns it.
// One write transaction at a time per store (a lock held from begin to commit/rollback); a rollback restores the
// tables and the stored objects' fields as they were at begin. Fields set on managed objects outside a transaction
// can't be refused here (Realm's generated proxies would), and readers see a write transaction's changes at once.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Model> MODELS = new HashMap<>();

    private final String path;
    private Set<Class<?>> schema; // null: every model class
    private long schemaVersion;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    private Map<Class<?>, List<RealmModel>> savedTables;
    private Map<RealmModel, Object[]> savedFields;

    private RealmStore(RealmConfiguration configuration) {
        path = configuration.path();
        schema = configuration.schema();
        schemaVersion = configuration.schemaVersion();
    }

    /** The store of the configuration's file; a schema or version change empties it or is refused. */
    static RealmStore open(RealmConfiguration configuration) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(configuration.path());
            if (store == null) {
                store = new RealmStore(configuration);
                STORES.put(configuration.path(), store);
                return store;
            }
        }
        store.migrate(configuration);
        return store;
    }

    private synchronized void migrate(RealmConfiguration configuration) {
        if (configuration.schemaVersion() == schemaVersion && Objects.equals(configuration.schema(), schema)) {
            return;
        }
        // A lowered schema version is treated here like any other change (cleared, or
        // RealmMigrationNeededException), whereas Realm rejects a version lower than the file's
        // with IllegalArgumentException.
        if (!configuration.deleteRealmIfMigrationNeeded()) {
            throw new RealmMigrationNeededException(path, "The schema or schema version of this Realm has changed"
                    + " (version " + schemaVersion + " -> " + configuration.schemaVersion() + ") and no migration is given.");
        }
        for (List<RealmModel> table : tables.values()) {
            for (RealmModel row : table) {
                attach(row, null);
            }
        }
        tables.clear();
        schema = configuration.schema();
        schemaVersion = configuration.schemaVersion();
    }

    // ---- schema and fields ------------------------------------------------------------------------------------

    synchronized void checkInSchema(Class<?> clazz) {
        if (clazz == null || !RealmModel.class.isAssignableFrom(clazz) || (schema != null && !schema.contains(clazz))) {
            throw new RealmException((clazz == null ? "null" : clazz.getSimpleName()) + " is not part of the schema for this Realm");
        }
    }

    private static final class Model {
        final Constructor<?> constructor;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        final List<Field> backlinks = new ArrayList<>();
        Field primaryKey;

        Model(Class<?> clazz) {
            try {
                // getDeclaredConstructor also accepts a private or protected no-argument
                // constructor, and a missing one only fails at first use; Realm's annotation
                // processor requires a public no-argument constructor and checks for it at build
                // time.
                constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new RealmException(clazz.getName() + " must have a public constructor with no arguments");
            }
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(LinkingObjects.class)) {
                        backlinks.add(field);
                        continue;
                    }
                    // Fields of any type are stored here, while Realm's annotation processor
                    // refuses unsupported field types at build time, such as a java.util.List that
                    // is not a RealmList.
                    fields.add(field);
                    byName.put(field.getName(), field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        // A second @PrimaryKey field silently replaces the first here, and its
                        // type is not checked; Realm's annotation processor rejects a class with
                        // more than one primary key.
                        primaryKey = field;
                    }
                }
            }
        }
    }

    private static Model model(Class<?> clazz) {
        synchronized (MODELS) {
            Model model = MODELS.get(clazz);
            if (model == null) {
                model = new Model(clazz);
                MODELS.put(clazz, model);
            }
            return model;
        }
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The model class a RealmList or RealmResults field holds. */
    private static Class<?> elementClass(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return Object.class;
    }

    /** Checks a field path of an integer condition and splits it at the dots. */
    String[] integerPath(Class<?> clazz, String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty field name required.");
        }
        String[] path = fieldName.split("\\.");
        Class<?> current = clazz;
        for (int i = 0; i < path.length; i++) {
            Field field = model(current).byName.get(path[i]);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + path[i] + "' not found in class '"
                        + current.getSimpleName() + "'.");
            }
            Class<?> type = field.getType();
            if (i < path.length - 1) {
                if (RealmList.class.isAssignableFrom(type)) {
                    current = elementClass(field);
                } else if (RealmModel.class.isAssignableFrom(type)) {
                    current = type;
                } else {
                    throw new IllegalArgumentException("Invalid query: field '" + path[i] + "' in class '"
                            + current.getSimpleName() + "' is not a link.");
                }
                if (!RealmModel.class.isAssignableFrom(current)) {
                    throw new IllegalArgumentException("Invalid query: field '" + path[i] + "' does not link to objects.");
                }
            } else if (!isInteger(type)) {
                throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was INTEGER, expected "
                        + type.getSimpleName() + ".");
            }
        }
        return path;
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
    }

    // ---- transactions ------------------------------------------------------------------------------------------

    void begin() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        writeLock.lock();
        synchronized (this) {
            savedTables = new HashMap<>();
            savedFields = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
                savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                Model model = model(table.getKey());
                for (RealmModel row : table.getValue()) {
                    Object[] values = new Object[model.fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        Object value = read(model.fields.get(i), row);
                        values[i] = value instanceof RealmList ? new ArrayList<Object>((RealmList<?>) value) : value;
                    }
                    savedFields.put(row, values);
                }
            }
        }
    }

    void commit() {
        synchronized (this) {
            savedTables = null;
            savedFields = null;
        }
        writeLock.unlock();
    }

    @SuppressWarnings("unchecked")
    void rollback() {
        synchronized (this) {
            for (List<RealmModel> table : tables.values()) {
                for (RealmModel row : table) {
                    attach(row, null);
                }
            }
            tables.clear();
            for (Map.Entry<Class<?>, List<RealmModel>> table : savedTables.entrySet()) {
                tables.put(table.getKey(), table.getValue());
                Model model = model(table.getKey());
                for (RealmModel row : table.getValue()) {
                    attach(row, this);
                    Object[] values = savedFields.get(row);
                    for (int i = 0; i < values.length; i++) {
                        Field field = model.fields.get(i);
                        Object current = read(field, row);
                        if (values[i] instanceof ArrayList && current instanceof RealmList) {
                            RealmList<Object> list = (RealmList<Object>) current;
                            list.clear();
                            list.addAll((List<Object>) values[i]);
                        } else {
                            write(field, row, values[i]);
                        }
                    }
                }
            }
            savedTables = null;
            savedFields = null;
        }
        writeLock.unlock();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- writes ------------------------------------------------------------------------------------------------

    private List<RealmModel> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private boolean isManagedHere(RealmModel object) {
        if (object instanceof RealmObject) {
            return ((RealmObject) object).realmStore == this;
        }
        for (RealmModel row : table(object.getClass())) {
            if (row == object) {
                return true;
            }
        }
        return false;
    }

    private void attach(RealmModel object, RealmStore store) {
        if (object instanceof RealmObject) {
            ((RealmObject) object).realmStore = store;
        }
    }

    synchronized RealmModel copyToStore(RealmModel object) {
        return copy(object, new IdentityHashMap<>());
    }

    private RealmModel copy(RealmModel object, Map<RealmModel, RealmModel> copied) {
        if (isManagedHere(object)) {
            return object;
        }
        RealmModel managed = copied.get(object);
        if (managed != null) {
            return managed;
        }
        Class<?> clazz = object.getClass();
        checkInSchema(clazz);
        Model model = model(clazz);
        List<RealmModel> table = table(clazz);
        if (model.primaryKey != null) {
            Object key = read(model.primaryKey, object);
            for (RealmModel row : table) {
                if (Objects.equals(read(model.primaryKey, row), key)) {
                    managed = row;
                    break;
                }
            }
        }
        if (managed == null) {
            try {
                managed = (RealmModel) model.constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not create an object of " + clazz.getName() + ": " + e);
            }
            attach(managed, this);
            table.add(managed);
        }
        copied.put(object, managed);
        for (Field field : model.fields) {
            write(field, managed, copyValue(read(field, object), copied));
        }
        return managed;
    }

    @SuppressWarnings("unchecked")
    private Object copyValue(Object value, Map<RealmModel, RealmModel> copied) {
        if (value instanceof RealmModel) {
            return copy((RealmModel) value, copied);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<Object>) value) {
                list.add(element instanceof RealmModel ? copy((RealmModel) element, copied) : element);
            }
            return list;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        // Values other than model objects, RealmLists and byte arrays are stored by reference, so
        // a mutable value such as a java.util.Date that the caller changes later also changes the
        // stored object; Realm stores the date's value instead.
        return value;
    }

    /** Removes a managed object and every link to it; false when it is not (or no more) in this store. */
    synchronized boolean delete(RealmModel object) {
        List<RealmModel> table = tables.get(object.getClass());
        boolean removed = false;
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        if (!removed) {
            return false;
        }
        attach(object, null);
        for (Map.Entry<Class<?>, List<RealmModel>> other : tables.entrySet()) {
            Model model = model(other.getKey());
            for (RealmModel row : other.getValue()) {
                for (Field field : model.fields) {
                    Object value = read(field, row);
                    if (value == object) {
                        write(field, row, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(element -> element == object);
                    }
                }
            }
        }
        return true;
    }

    synchronized void deleteAll(Class<?> clazz) {
        for (RealmModel row : new ArrayList<>(table(clazz))) {
            delete(row);
        }
    }

    // ---- reads -------------------------------------------------------------------------------------------------

    /** The stored objects of the class meeting every condition (path equals value), at most limit of them. */
    @SuppressWarnings("unchecked")
    synchronized <E> List<E> find(Class<E> clazz, List<String[]> paths, List<Object> values, int limit) {
        List<E> found = new ArrayList<>();
        for (RealmModel row : table(clazz)) {
            if (found.size() >= limit) {
                break;
            }
            boolean matches = true;
            for (int i = 0; i < paths.size() && matches; i++) {
                matches = anyEquals(row, paths.get(i), 0, values.get(i));
            }
            if (matches) {
                fillBacklinks(row);
                found.add((E) row);
            }
        }
        return found;
    }

    private boolean anyEquals(Object object, String[] path, int index, Object value) {
        if (object == null) {
            return false;
        }
        Object fieldValue = read(model(object.getClass()).byName.get(path[index]), object);
        if (index == path.length - 1) {
            return sameValue(fieldValue, value);
        }
        if (fieldValue instanceof RealmList) {
            for (Object element : (RealmList<?>) fieldValue) {
                if (anyEquals(element, path, index + 1, value)) {
                    return true;
                }
            }
            return false;
        }
        return anyEquals(fieldValue, path, index + 1, value);
    }

    private static boolean sameValue(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return Objects.equals(stored, value);
    }

    /** Sets each @LinkingObjects field of the object to the stored objects whose named field links to it. */
    private void fillBacklinks(RealmModel object) {
        for (Field backlink : model(object.getClass()).backlinks) {
            Class<?> source = elementClass(backlink);
            Field linkField = model(source).byName.get(backlink.getAnnotation(LinkingObjects.class).value());
            List<RealmModel> linking = new ArrayList<>();
            if (linkField != null) {
                for (RealmModel row : table(source)) {
                    Object value = read(linkField, row);
                    boolean links = value == object;
                    if (value instanceof RealmList) {
                        for (Object element : (RealmList<?>) value) {
                            links |= element == object;
                        }
                    }
                    if (links) {
                        linking.add(row);
                    }
                }
            }
            write(backlink, object, new RealmResults<>(null, this, Collections.unmodifiableList(linking)));
        }
    }
}
