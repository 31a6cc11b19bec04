// Stand-in for the host platform's data storage of a DynamicObject: its values by property name.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataStorage {
    private final Map<String, Object> values = new HashMap<>();

    public Object getLocalValue(IDataEntityProperty property) {
        return values.get(property.getName());
    }

    public void setLocalValue(IDataEntityProperty property, Object value) {
        values.put(property.getName(), value);
    }

    /** A copy whose entry rows are copies too; referenced records are shared. */
    public DataStorage memberClone() {
        DataStorage copy = new DataStorage();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection rowsCopy = new DynamicObjectCollection(rows.getDynamicObjectType());
                for (DynamicObject row : rows) {
                    DynamicObject rowCopy = new DynamicObject(row.getDynamicObjectType());
                    rowCopy.setDataStorage(row.getDataStorage().memberClone());
                    rowsCopy.add(rowCopy);
                }
                value = rowsCopy;
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }
}
