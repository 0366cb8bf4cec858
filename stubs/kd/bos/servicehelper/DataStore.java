// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in only: the in-memory database behind the service helpers. Saved objects are kept by
 * entity and id as whole copies, and what is loaded is a copy too, so a change reaches the store
 * only when it is saved.
 */
public final class DataStore {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private DataStore() {
    }

    /** Empties every table. */
    public static void clear() {
        TABLES.clear();
    }

    private static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Keeps a copy of the object; it and its entry rows get a new id when they have none. */
    public static void save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDataEntityType().getName()).put(String.valueOf(obj.getPkValue()), obj.copy());
    }

    private static void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            obj.set("id", IDS.incrementAndGet());
        }
        for (String name : obj.getPropertyNames()) {
            if (obj.get(name) instanceof DynamicObjectCollection) {
                obj.getDynamicObjectCollection(name).forEach(DataStore::assignIds);
            }
        }
    }

    /** A copy of the saved object, or null. */
    public static DynamicObject find(String entity, Object pk) {
        DynamicObject obj = table(entity).get(String.valueOf(pk));
        return obj == null ? null : obj.copy();
    }

    /** Copies of the saved objects that pass the filters, in the order asked. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object[] row : rows(entity, new LinkedHashSet<>(), filters, orderBy, -1)) {
            result.add(((DynamicObject) row[0]).copy());
        }
        return result;
    }

    /** Removes the saved objects that pass the filters and tells how many. */
    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (Iterator<DynamicObject> it = table(entity).values().iterator(); it.hasNext(); ) {
            if (passes(it.next(), new HashMap<>(), filters)) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    /**
     * Query rows keyed by the field text or its alias ("org.id org"). A selected reference gives
     * its id; a selected field of an entry gives one row per entry row.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        Map<String, String> columns = new LinkedHashMap<>();
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            columns.put(parts[parts.length - 1], parts[0]);
        }
        Set<String> entries = new LinkedHashSet<>();
        for (DynamicObject obj : table(entity).values()) {
            for (String path : columns.values()) {
                String head = path.split("\\.")[0];
                if (obj.get(head) instanceof DynamicObjectCollection) {
                    entries.add(head);
                }
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(entity);
        for (Object[] row : rows(entity, entries, filters, orderBy, top)) {
            DynamicObject line = new DynamicObject(new MainEntityType(entity));
            for (Map.Entry<String, String> column : columns.entrySet()) {
                List<Object> found = values((DynamicObject) row[0], column.getValue(), bound(row));
                line.set(column.getKey(), found.isEmpty() ? null : found.get(0));
            }
            result.add(line);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, DynamicObject> bound(Object[] row) {
        return (Map<String, DynamicObject>) row[1];
    }

    /** Each saved object, once per row of the named entries, with the entry rows bound. */
    private static List<Object[]> rows(String entity, Set<String> entries, QFilter[] filters, String orderBy, int top) {
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject obj : table(entity).values()) {
            List<Map<String, DynamicObject>> bounds = new ArrayList<>();
            bounds.add(new HashMap<>());
            for (String entry : entries) {
                List<Map<String, DynamicObject>> expanded = new ArrayList<>();
                for (Map<String, DynamicObject> bound : bounds) {
                    List<DynamicObject> entryRows = new ArrayList<>(obj.getDynamicObjectCollection(entry));
                    if (entryRows.isEmpty()) {
                        entryRows.add(null);
                    }
                    for (DynamicObject entryRow : entryRows) {
                        Map<String, DynamicObject> next = new HashMap<>(bound);
                        next.put(entry, entryRow);
                        expanded.add(next);
                    }
                }
                bounds = expanded;
            }
            for (Map<String, DynamicObject> bound : bounds) {
                if (passes(obj, bound, filters)) {
                    rows.add(new Object[] {obj, bound});
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Object[]> order = null;
            for (String key : orderBy.split(",")) {
                String[] parts = key.trim().split("\\s+");
                Comparator<Object[]> next = (a, b) -> compare(first(a, parts[0]), first(b, parts[0]));
                if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                    next = next.reversed();
                }
                order = order == null ? next : order.thenComparing(next);
            }
            rows.sort(order);
        }
        return top >= 0 && rows.size() > top ? rows.subList(0, top) : rows;
    }

    private static Object first(Object[] row, String path) {
        List<Object> found = values((DynamicObject) row[0], path, bound(row));
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean passes(DynamicObject obj, Map<String, DynamicObject> bound, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(obj, bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The values a dotted path reaches. A reference held as an object gives its id at the end of
     * the path, one held as a plain id gives that id for "x.id"; an entry gives the bound row, or
     * every row when none is bound.
     */
    public static List<Object> values(DynamicObject obj, String path, Map<String, DynamicObject> bound) {
        List<Object> found = new ArrayList<>();
        walk(obj, path.split("\\."), 0, bound, found);
        return found;
    }

    private static void walk(Object current, String[] names, int index, Map<String, DynamicObject> bound, List<Object> found) {
        if (index == names.length) {
            found.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current);
        } else if (!(current instanceof DynamicObject)) {
            found.add(index == names.length - 1 && "id".equals(names[index]) ? current : null);
        } else if (((DynamicObject) current).get(names[index]) instanceof DynamicObjectCollection) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (index == 0 && bound.containsKey(names[0])) {
                entryRows.add(bound.get(names[0]));
            } else {
                entryRows.addAll(((DynamicObject) current).getDynamicObjectCollection(names[index]));
            }
            if (entryRows.isEmpty()) {
                found.add(null);
            }
            for (DynamicObject entryRow : entryRows) {
                walk(entryRow, names, index + 1, bound, found);
            }
        } else {
            walk(((DynamicObject) current).get(names[index]), names, index + 1, bound, found);
        }
    }

    /** Equality as a query sees it: a reference by its id, a boolean as "1"/"0", numbers by value. */
    public static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    /** Order as a query sees it: nulls first, numbers by value, dates by time, else by text. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        try {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareTo(b.toString());
        }
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }
}
