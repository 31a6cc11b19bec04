// Stand-in for the host platform's BusinessDataServiceHelper: loads whole records (copies) from the in-memory
// store; a change counts only once it is saved.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    /**
     * Ignores selectProperties and returns every field, while the platform loads only the listed
     * properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters,
            String orderBy) {
        return ORM.selectHeaders(entityName, filters, orderBy).stream().map(ORM::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] pkIds, DynamicObjectType type) {
        List<DynamicObject> loaded = new ArrayList<>();
        for (Object pkId : pkIds) {
            DynamicObject record = ORM.find(type.getName(), ((Number) pkId).longValue());
            if (record != null) {
                loaded.add(record);
            }
        }
        return loaded.toArray(new DynamicObject[0]);
    }
}
