// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// This package-private class is the "cloud" itself: a process-wide table store plus the
// reflection that turns objects into rows and rows back into objects.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Cloud {

    static final int NOT_FOUND = 101;

    /** One stored row: its insertion sequence and its field values. */
    static final class Row {
        final long seq;
        final Map<String, Object> values;

        Row(long seq, Map<String, Object> values) {
            this.seq = seq;
            this.values = values;
        }
    }

    private static final Map<String, LinkedHashMap<String, Row>> TABLES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static long nextSeq = 1;

    private Cloud() {
    }

    /** BmobUser and all its subclasses share "_User"; every other class has a table of its simple name. */
    static String tableOf(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
    }

    private static LinkedHashMap<String, Row> table(String name) {
        LinkedHashMap<String, Row> t = TABLES.get(name);
        if (t == null) {
            t = new LinkedHashMap<>();
            TABLES.put(name, t);
        }
        return t;
    }

    /** Stores a new row; sets objectId, createdAt and updatedAt in it and returns a copy of what was stored. */
    static synchronized Map<String, Object> insert(String tableName, Map<String, Object> values) {
        LinkedHashMap<String, Row> t = table(tableName);
        String id;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
            }
            id = sb.toString();
        } while (t.containsKey(id));
        String now = now();
        Map<String, Object> row = new HashMap<>(values);
        row.put("objectId", id);
        row.put("createdAt", now);
        row.put("updatedAt", now);
        t.put(id, new Row(nextSeq++, row));
        return new HashMap<>(row);
    }

    /** A copy of the row with that id, or null. */
    static synchronized Map<String, Object> get(String tableName, String id) {
        Row r = table(tableName).get(id);
        return r == null ? null : new HashMap<>(r.values);
    }

    /** Writes the given fields into the row (never its id or createdAt) and refreshes updatedAt. */
    static synchronized boolean update(String tableName, String id, Map<String, Object> changes) {
        Row r = table(tableName).get(id);
        if (r == null) {
            return false;
        }
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            String k = e.getKey();
            if (!k.equals("objectId") && !k.equals("createdAt") && !k.equals("updatedAt")) {
                r.values.put(k, e.getValue());
            }
        }
        r.values.put("updatedAt", now());
        return true;
    }

    static synchronized boolean delete(String tableName, String id) {
        return table(tableName).remove(id) != null;
    }

    /** Copies of all rows of a table, in insertion order. */
    static synchronized List<Row> rows(String tableName) {
        List<Row> list = new ArrayList<>();
        for (Row r : table(tableName).values()) {
            list.add(new Row(r.seq, new HashMap<>(r.values)));
        }
        return list;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Every callback goes through here: later, on the main thread. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The declared non-static fields of the class and its superclasses up to BmobObject. */
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || seen.contains(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
                seen.add(f.getName());
            }
            if (c == BmobObject.class) {
                break;
            }
        }
        return list;
    }

    /** The object's fields as a row; with nonNullOnly, only the fields that are set. */
    static Map<String, Object> read(Object o, boolean nonNullOnly) {
        Map<String, Object> row = new HashMap<>();
        for (Field f : fields(o.getClass())) {
            try {
                Object v = f.get(o);
                if (v != null || !nonNullOnly) {
                    row.put(f.getName(), v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return row;
    }

    /** Sets every field of the object that the row has a fitting value for. */
    static void write(Object o, Map<String, Object> row) {
        for (Field f : fields(o.getClass())) {
            if (!row.containsKey(f.getName())) {
                continue;
            }
            Object v = row.get(f.getName());
            if (v == null && f.getType().isPrimitive()) {
                continue;
            }
            try {
                f.set(o, v);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                // a value of another type (e.g. a row written by a different class): left unset
            }
        }
    }

    /** A new instance of the type with the row's values set. */
    static <T> T create(Class<T> type, Map<String, Object> row) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        T o = c.newInstance();
        write(o, row);
        return o;
    }

    /** The type argument T of a listener written as new FindListener<T>() { ... } (or GetListener). */
    static Class<?> typeArgument(Object listener, Class<?> base) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == base) {
                Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (a instanceof Class) {
                    return (Class<?>) a;
                }
                if (a instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) a).getRawType();
                }
                return null;
            }
        }
        return null;
    }
}
