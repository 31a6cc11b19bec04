// Stand-in for the host platform's BasedataProp: a reference to a record of another entity. It holds the record
// or its id; reading it gives the record from the store, and its ref id property is "<name>_id", a database column.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;

public class BasedataProp extends DynamicProperty implements IComplexProperty {
    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        // the reference is stored through its id, so the object itself is not a column
        super(name, true);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public IDataEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }

    @Override
    public String getRefIdPropName() {
        return getName() + "_id";
    }

    @Override
    public Object getValue(Object entity) {
        Object value = super.getValue(entity);
        if (value instanceof DynamicObject || value == null) {
            return value;
        }
        long id = getRefId((DynamicObject) entity);
        return id == 0L ? null : ORM.find(baseEntityId, id);
    }

    /** The ref id property: it reads and writes the id this reference holds. */
    public ISimpleProperty newRefIdProperty() {
        return new DynamicSimpleProperty(getRefIdPropName(), 0L) {
            @Override
            public Object getValue(Object entity) {
                return getRefId((DynamicObject) entity);
            }

            @Override
            public void setValue(Object entity, Object value) {
                BasedataProp.this.setValue(entity, value);
            }
        };
    }

    public long getRefId(DynamicObject entity) {
        Object value = super.getValue(entity);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : ((Number) value).longValue();
    }
}
