// Stand-in for the host platform's DynamicObjectType: a named type whose properties may be added at run time.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void registerProperty(IDataEntityProperty property) {
        properties.add(property);
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        IDataEntityProperty id = properties.get("id");
        return id instanceof ISimpleProperty ? (ISimpleProperty) id : null;
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }

    /** The stand-in store saves whole records, so it keeps no changed-state to mark. */
    @Override
    public void setDirty(Object entity, boolean dirty) {
    }
}
