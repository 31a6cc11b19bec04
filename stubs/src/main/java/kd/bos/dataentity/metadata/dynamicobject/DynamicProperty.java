// Stand-in for the host platform's DynamicProperty: the base of the properties of a DynamicObjectType; the column is "f" + the name.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final boolean dbIgnore;

    protected DynamicProperty(String name, boolean dbIgnore) {
        this.name = name;
        this.dbIgnore = dbIgnore;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return "f" + name;
    }

    @Override
    public Object getValue(Object entity) {
        return ((DynamicObject) entity).getDataStorage().getLocalValue(this);
    }

    @Override
    public void setValue(Object entity, Object value) {
        ((DynamicObject) entity).getDataStorage().setLocalValue(this, value);
    }

    /**
     * The stub always gives false here, whereas the platform's properties report read-only as
     * their definition sets it.
     */
    @Override
    public boolean getReadOnly() {
        return false;
    }

    @Override
    public boolean isDbIgnore() {
        return dbIgnore;
    }
}
