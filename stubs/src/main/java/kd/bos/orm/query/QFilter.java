/*
 * Stand-in for the platform's query filter: a field path (dotted through base data), a compare
 * sign (=, !=, <, <=, >, >=, in) and a value, joined to further filters with and / or, read from
 * left to right. A base-data value compares as its primary key, numbers by value.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.ORM;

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
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject object) {
        boolean result = matches(ORM.getValue(object, property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(object);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object fieldValue) {
        switch (cp.trim().toLowerCase()) {
            case "=":
                return compare(fieldValue, value) == 0;
            case "!=":
            case "<>":
                return compare(fieldValue, value) != 0;
            case "<":
                return compare(fieldValue, value) < 0;
            case "<=":
                return compare(fieldValue, value) <= 0;
            case ">":
                return compare(fieldValue, value) > 0;
            case ">=":
                return compare(fieldValue, value) >= 0;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(item -> compare(fieldValue, item) == 0);
            default:
                // Only these signs are known here, so others such as like or is null throw
                // IllegalArgumentException, while the platform's QFilter accepts them.
                throw new IllegalArgumentException("unknown compare sign " + cp);
        }
    }

    public static int compare(Object first, Object second) {
        Object a = normalize(first);
        Object b = normalize(second);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        // Unless both sides are numbers or dates, values compare as Java text here, where the
        // platform runs the filter as SQL in the database.
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }
}
