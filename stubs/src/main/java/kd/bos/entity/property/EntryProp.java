// Stand-in for the host platform's EntryProp: an entry of an entity, a list of rows of the entry type.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty implements ICollectionProperty {
    public final DynamicObjectType _collectionItemPropertyType;

    public EntryProp(String name, DynamicObjectType itemType) {
        super(name, false);
        this._collectionItemPropertyType = itemType;
    }

    @Override
    public IDataEntityType getItemType() {
        return _collectionItemPropertyType;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObjectCollection.class;
    }

    /** An entity always has its entry list: an empty one is made on first read. */
    @Override
    public Object getValue(Object entity) {
        Object rows = super.getValue(entity);
        if (rows == null) {
            rows = new DynamicObjectCollection(_collectionItemPropertyType);
            setValue(entity, rows);
        }
        return rows;
    }
}
