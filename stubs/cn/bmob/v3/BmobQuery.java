// Stand-in for the Bmob cloud and SDK: an in-process replacement, no network.
// Queries run over the rows of the in-process store; results come back as new objects.
package cn.bmob.v3;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

public class BmobQuery<T> {

    private static final int BAD_TYPE = 9015;

    private final List<Predicate<Map<String, Object>>> conditions = new ArrayList<>();
    private final List<BmobQuery<T>> alternatives = new ArrayList<>();
    private String order;
    /**
     * By default this stub has no limit, and -1 keeps every match. Bmob itself returns 10 rows
     * when no limit is set.
     */
    private int limit = -1;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        conditions.add(row -> row.containsKey(key) && same(row.get(key), value));
        return this;
    }

    public BmobQuery<T> addWhereContainedIn(String key, Collection<?> values) {
        List<Object> copy = new ArrayList<Object>(values);
        conditions.add(row -> {
            if (!row.containsKey(key)) {
                return false;
            }
            for (Object v : copy) {
                if (same(row.get(key), v)) {
                    return true;
                }
            }
            return false;
        });
        return this;
    }

    /** The stored value is a string that contains the given text. */
    public BmobQuery<T> addWhereContains(String key, String value) {
        conditions.add(row -> row.get(key) instanceof String && ((String) row.get(key)).contains(value));
        return this;
    }

    /** A row matches if any of these queries' conditions match (and this query's own conditions too). */
    public BmobQuery<T> or(List<BmobQuery<T>> queries) {
        alternatives.addAll(queries);
        return this;
    }

    /** "field" ascending, "-field" descending; several keys may be joined with commas. */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(Context context, FindListener<T> listener) {
        Class<?> type = Cloud.typeArgument(listener, FindListener.class);
        if (type == null) {
            Cloud.post(() -> listener.onError(BAD_TYPE, "cannot tell the row class from the listener"));
            return;
        }
        List<Cloud.Row> rows = new ArrayList<>();
        for (Cloud.Row r : Cloud.rows(Cloud.tableOf(type))) {
            if (matches(r.values)) {
                rows.add(r);
            }
        }
        if (order != null) {
            rows.sort(comparator());
        }
        if (limit >= 0 && rows.size() > limit) {
            rows = rows.subList(0, limit);
        }
        List<T> result = new ArrayList<>();
        try {
            for (Cloud.Row r : rows) {
                result.add((T) Cloud.create(type, r.values));
            }
        } catch (ReflectiveOperationException e) {
            Cloud.post(() -> listener.onError(BAD_TYPE, "cannot create " + type.getName() + ": " + e));
            return;
        }
        Cloud.post(() -> listener.onSuccess(result));
    }

    /** The row with that id, whatever conditions were added. */
    @SuppressWarnings("unchecked")
    public void getObject(Context context, String objectId, GetListener<T> listener) {
        Class<?> type = Cloud.typeArgument(listener, GetListener.class);
        if (type == null) {
            Cloud.post(() -> listener.onFailure(BAD_TYPE, "cannot tell the row class from the listener"));
            return;
        }
        Map<String, Object> row = Cloud.get(Cloud.tableOf(type), objectId);
        if (row == null) {
            Cloud.post(() -> listener.onFailure(Cloud.NOT_FOUND, "object not found for id: " + objectId));
            return;
        }
        T result;
        try {
            result = (T) Cloud.create(type, row);
        } catch (ReflectiveOperationException e) {
            Cloud.post(() -> listener.onFailure(BAD_TYPE, "cannot create " + type.getName() + ": " + e));
            return;
        }
        Cloud.post(() -> listener.onSuccess(result));
    }

    private boolean matches(Map<String, Object> row) {
        for (Predicate<Map<String, Object>> c : conditions) {
            if (!c.test(row)) {
                return false;
            }
        }
        if (alternatives.isEmpty()) {
            return true;
        }
        for (BmobQuery<T> q : alternatives) {
            if (q.matches(row)) {
                return true;
            }
        }
        return false;
    }

    /** By the order keys; rows equal on them keep insertion order, reversed when the first key is descending. */
    private Comparator<Cloud.Row> comparator() {
        Comparator<Cloud.Row> result = null;
        for (String key : order.split(",")) {
            String k = key.trim();
            if (k.isEmpty()) {
                continue;
            }
            String field = k.startsWith("-") ? k.substring(1) : k;
            Comparator<Cloud.Row> byKey = (a, b) -> compare(a.values.get(field), b.values.get(field));
            if (k.startsWith("-")) {
                byKey = byKey.reversed();
            }
            result = result == null ? byKey : result.thenComparing(byKey);
        }
        Comparator<Cloud.Row> bySeq = Comparator.comparingLong(r -> r.seq);
        if (order.trim().startsWith("-")) {
            bySeq = bySeq.reversed();
        }
        return result == null ? bySeq : result.thenComparing(bySeq);
    }

    private static boolean same(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return Double.compare(((Number) stored).doubleValue(), ((Number) value).doubleValue()) == 0;
        }
        return stored != null && stored.equals(value);
    }

    /** Missing values first; numbers numerically; other values by compareTo when of one class, else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
