// Stand-in for the host platform's ORM and database: an in-memory store, one per JVM, that the service helpers
// read and write. Saved records are kept as copies; reads hand out copies.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new LinkedHashMap<>();
    private static long lastId = 100000L;

    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Empties the store and forgets the metadata read so far, with any columns added at run time. */
    public static synchronized void reset() {
        STORE.clear();
        EntityMetadataCache.clear();
    }

    /** Gives the record and its new entry rows ids (and entry rows their seq) and keeps a copy. */
    public static synchronized void save(DynamicObject entity) {
        assignIds(entity);
        stored(entity.getDynamicObjectType().getName()).put(((Number) entity.getPkValue()).longValue(), copy(entity));
    }

    private static void assignIds(DynamicObject entity) {
        if (((Number) entity.getPkValue()).longValue() == 0L) {
            entity.set("id", ++lastId);
        }
        for (ICollectionProperty entry : entity.getDynamicObjectType().getProperties().getCollectionProperties(false)) {
            int seq = 1;
            for (DynamicObject row : (DynamicObjectCollection) entry.getValue(entity)) {
                assignIds(row);
                row.set("seq", seq++);
            }
        }
    }

    /** A copy of the stored record, null when there is none. */
    public static synchronized DynamicObject find(String entityName, long id) {
        DynamicObject record = STORE.getOrDefault(entityName, Collections.emptyMap()).get(id);
        return record == null ? null : copy(record);
    }

    /** The stored records of an entity by id, live. */
    public static synchronized Map<Long, DynamicObject> stored(String entityName) {
        return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>());
    }

    public static synchronized Set<String> entityNames() {
        return new LinkedHashSet<>(STORE.keySet());
    }

    public static DynamicObject copy(DynamicObject entity) {
        DynamicObject copy = new DynamicObject(entity.getDynamicObjectType());
        copy.setDataStorage(entity.getDataStorage().memberClone());
        return copy;
    }

    /** The stored headers (live) that pass the filters, in order; an entry path passes when one of its rows does. */
    public static synchronized List<DynamicObject> selectHeaders(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> headers = new ArrayList<>();
        select(entityName, Collections.emptyList(), filters, orderBy, (pair, entryKey) -> headers.add(pair[0]));
        return headers;
    }

    /**
     * The values of the paths for each stored record that passes the filters, in order, at most top rows (top < 0:
     * all). When the paths or the order name an entry ("entryentity.qty"), each passing entry row gives a row.
     */
    public static synchronized List<Object[]> query(String entityName, List<String> paths, QFilter[] filters,
            String orderBy, int top) {
        List<Object[]> rows = new ArrayList<>();
        select(entityName, paths, filters, orderBy, (pair, entryKey) -> {
            if (top < 0 || rows.size() < top) {
                rows.add(paths.stream().map(path -> resolve(pair, entryKey, path)).toArray());
            }
        });
        return rows;
    }

    /**
     * Hands on the pairs of header and entry row that pass the filters, in order. When a path names an entry, the
     * filters are read on each entry row; if the select paths or the order name that entry, each passing row is a
     * pair, otherwise each header with a passing row is one pair with no entry row.
     */
    private static void select(String entityName, List<String> selectPaths, QFilter[] filters, String orderBy,
            BiConsumer<DynamicObject[], String> consumer) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String[]> orders = new ArrayList<>();
        for (String order : orderBy == null ? new String[0] : orderBy.split(",")) {
            if (!order.isBlank()) {
                orders.add(order.trim().split("\\s+"));
            }
        }
        List<String> rowPaths = new ArrayList<>(selectPaths);
        orders.forEach(order -> rowPaths.add(order[0]));
        List<String> allPaths = new ArrayList<>(rowPaths);
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            filter.test(path -> {
                allPaths.add(path);
                return null;
            });
        }
        String entryKey = type.getAllEntities().keySet().stream()
                .filter(key -> !key.equals(entityName) && allPaths.stream().anyMatch(p -> p.startsWith(key + ".")))
                .findFirst().orElse(null);
        boolean rowPerEntry = entryKey != null && rowPaths.stream().anyMatch(p -> p.startsWith(entryKey + "."));
        List<DynamicObject[]> result = new ArrayList<>();
        for (DynamicObject header : stored(entityName).values()) {
            List<DynamicObject> rows = entryKey == null ? Collections.singletonList(null)
                    : header.getDynamicObjectCollection(entryKey);
            for (DynamicObject row : rows) {
                DynamicObject[] pair = {header, row};
                if (passes(pair, entryKey, filters)) {
                    result.add(rowPerEntry ? pair : new DynamicObject[] {header, null});
                    if (!rowPerEntry) {
                        break;
                    }
                }
            }
        }
        Comparator<DynamicObject[]> comparator = (a, b) -> 0;
        for (String[] order : orders) {
            Comparator<DynamicObject[]> byPath = (a, b) -> compareValues(resolve(a, entryKey, order[0]),
                    resolve(b, entryKey, order[0]));
            comparator = comparator.thenComparing(order.length > 1 && "desc".equalsIgnoreCase(order[1])
                    ? byPath.reversed() : byPath);
        }
        result.sort(comparator);
        result.forEach(pair -> consumer.accept(pair, entryKey));
    }

    private static boolean passes(DynamicObject[] pair, String entryKey, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(path -> resolve(pair, entryKey, path))) {
                return false;
            }
        }
        return true;
    }

    /** The value of a path on a pair: entry paths on the entry row, others on the header. */
    private static Object resolve(DynamicObject[] pair, String entryKey, String path) {
        if (pair[1] != null && path.startsWith(entryKey + ".")) {
            return value(pair[1], path.substring(entryKey.length() + 1));
        }
        return value(pair[0], path);
    }

    /** The value of a path; a basedata field gives the id it refers to. */
    private static Object value(DynamicObject entity, String path) {
        IDataEntityProperty property = entity.getDynamicObjectType().getProperties().get(path);
        Object value = property instanceof BasedataProp ? (Object) ((BasedataProp) property).getRefId(entity)
                : entity.get(path);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** Numbers compare by value whatever their type, dates by time, records by id, the rest as text. */
    public static int compareValues(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }
}
