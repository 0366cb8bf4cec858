// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

/**
 * A filter on a property: (property, compare, value), joined to others by and/or, read left to
 * right. A reference compares by its id; a field of an entry matches when one of its rows does,
 * or the row a query has bound.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Stand-in only: whether the object (with the entry rows a query has bound) passes. */
    public boolean test(DynamicObject obj, Map<String, DynamicObject> bound) {
        boolean result = false;
        for (Object actual : DataStore.values(obj, property, bound)) {
            result |= matches(actual);
        }
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(obj, bound);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object actual) {
        switch (cp.trim().toLowerCase()) {
            case "=":
                return DataStore.same(actual, value);
            case "!=":
                return !DataStore.same(actual, value);
            case "in":
                Collection<?> options = value instanceof Collection ? (Collection<?>) value
                        : Arrays.asList((Object[]) value);
                return options.stream().anyMatch(option -> DataStore.same(actual, option));
            case "like":
                String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q");
                return actual != null && actual.toString().matches(regex);
            case "<=":
                return actual != null && DataStore.compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("compare not supported: " + cp);
        }
    }
}
