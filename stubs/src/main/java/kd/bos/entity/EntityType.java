// Stand-in for the host platform's EntityType: an entity or entry type with a primary key "id" and its fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.EntryProp;

public class EntityType extends DynamicObjectType {
    private final String alias;
    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();

    public EntityType(String name, String alias) {
        super(name);
        this.alias = alias;
        super.registerProperty(new DynamicSimpleProperty("id", 0L));
    }

    /** The table the entity is stored in. */
    public String getAlias() {
        return alias;
    }

    /** The declared fields, without the primary key, seq and the entries. */
    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    @Override
    public void registerProperty(IDataEntityProperty property) {
        super.registerProperty(property);
        if (!(property instanceof EntryProp) && !"seq".equals(property.getName())) {
            fields.put(property.getName(), property);
        }
    }
}
