// Stand-in for the host platform's QueryServiceHelper: queries on the in-memory store. A select list is
// "path [alias], ..."; each result row is keyed by the alias, or by the path when there is none.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        List<String[]> fields = parse(selectFields);
        return new DataSet(fields.stream().map(f -> f[1]).toArray(String[]::new),
                ORM.query(entityName, paths(fields), filters, orderBy, top));
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        return ORM.query(entityName, Collections.singletonList("id"), filters, orderBy, top).stream()
                .map(row -> row[0]).collect(Collectors.toList());
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !queryPrimaryKeys(entityName, filters, null, 1).isEmpty();
    }

    private static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        List<String[]> fields = parse(selectFields);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        fields.forEach(field -> rowType.registerProperty(new DynamicSimpleProperty(field[1], null)));
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Object[] values : ORM.query(entityName, paths(fields), filters, orderBy, top)) {
            DynamicObject row = result.addNew();
            for (int i = 0; i < values.length; i++) {
                row.set(fields.get(i)[1], values[i]);
            }
        }
        return result;
    }

    /** Each field as {path, name}. */
    private static List<String[]> parse(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            fields.add(new String[] {parts[0], parts[parts.length - 1]});
        }
        return fields;
    }

    private static List<String> paths(List<String[]> fields) {
        return fields.stream().map(f -> f[0]).collect(Collectors.toList());
    }
}
