// Stand-in for the priority planning app's PriorityCalculationHelper: sorts rows by the sort fields of a stored
// priority model (msplan_prioritymodel, entry rows: sortfield, sortorder "asc" or "desc"); an unknown model
// keeps the order.
package kd.mpscmm.msplan.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class PriorityCalculationHelper {
    public static DataSet sortByDataSet(Long priorityModelId, DataSet dataSet) {
        DynamicObject model = priorityModelId == null ? null : ORM.find("msplan_prioritymodel", priorityModelId);
        if (model == null) {
            return dataSet;
        }
        Comparator<Row> comparator = (a, b) -> 0;
        for (DynamicObject sort : model.getDynamicObjectCollection("entryentity")) {
            String field = sort.getString("sortfield");
            Comparator<Row> byField = (a, b) -> ORM.compareValues(a.get(field), b.get(field));
            comparator = comparator.thenComparing("desc".equals(sort.getString("sortorder")) ? byField.reversed() : byField);
        }
        List<Row> rows = new ArrayList<>();
        dataSet.forEachRemaining(rows::add);
        rows.sort(comparator);
        String[] fields = dataSet.getRowMeta().getFieldNames();
        List<Object[]> sorted = new ArrayList<>();
        for (Row row : rows) {
            sorted.add(Arrays.stream(fields).map(row::get).toArray());
        }
        return new DataSet(fields, sorted);
    }
}
