// Stand-in for the host platform's DynamicObject: a record of a DynamicObjectType. A dotted name walks
// basedata references ("materiel.name"); "x.id", like the property "x_id", gives the id a basedata field x refers to.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

public class DynamicObject implements IDataEntityBase {
    private final DynamicObjectType type;
    private DataStorage dataStorage = new DataStorage();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataStorage getDataStorage() {
        return dataStorage;
    }

    public void setDataStorage(DataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }

    public Object getPkValue() {
        return type.getPrimaryKey() == null ? null : get("id");
    }

    public Object get(String name) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property != null) {
            return property.getValue(this);
        }
        int dot = name.indexOf('.');
        IDataEntityProperty headProperty = dot > 0 ? type.getProperties().get(name.substring(0, dot)) : null;
        if (headProperty instanceof BasedataProp && name.endsWith(".id") && name.indexOf('.', dot + 1) < 0) {
            return ((BasedataProp) headProperty).getRefId(this);
        }
        if (headProperty != null) {
            Object value = headProperty.getValue(this);
            return value instanceof DynamicObject ? ((DynamicObject) value).get(name.substring(dot + 1)) : null;
        }
        throw new IllegalArgumentException(type.getName() + " has no property " + name);
    }

    public void set(String name, Object value) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        property.setValue(this, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        BigDecimal value = getBigDecimal(name);
        return value == null ? 0L : value.longValue();
    }

    public int getInt(String name) {
        BigDecimal value = getBigDecimal(name);
        return value == null ? 0 : value.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }
}
