// Stand-in for the host platform's DynamicSimpleProperty: a plain value with a default (0, false, "" or null by type).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Object defaultValue) {
        super(name, false);
        this.defaultValue = defaultValue;
    }

    @Override
    public Object getValue(Object entity) {
        Object value = super.getValue(entity);
        return value == null ? defaultValue : value;
    }

    @Override
    public void resetValue(Object entity) {
        setValue(entity, defaultValue);
    }
}
