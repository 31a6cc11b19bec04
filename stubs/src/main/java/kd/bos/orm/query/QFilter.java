// Stand-in for the host platform's QFilter: a condition on a field path (=, !=, >, >=, <=, in).
// Each filter added with and/or is a group of its own, and the chain reads left to right.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.orm.ORM;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Whether a record passes, reading each field path through the resolver. Every group is read, so a resolver
     * that records the paths it is asked for learns all of them.
     */
    public boolean test(Function<String, Object> resolver) {
        boolean result = matches(resolver.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            boolean nest = nests.get(i).test(resolver);
            result = nestIsAnd.get(i) ? result & nest : result | nest;
        }
        return result;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return ORM.compareValues(actual, value) == 0;
            case "!=":
                return ORM.compareValues(actual, value) != 0;
            case ">":
                return actual != null && ORM.compareValues(actual, value) > 0;
            case ">=":
                return actual != null && ORM.compareValues(actual, value) >= 0;
            case "<=":
                return actual != null && ORM.compareValues(actual, value) <= 0;
            case "in":
                return in(actual);
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private boolean in(Object actual) {
        Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        return values != null && values.stream().anyMatch(v -> ORM.compareValues(actual, v) == 0);
    }
}
