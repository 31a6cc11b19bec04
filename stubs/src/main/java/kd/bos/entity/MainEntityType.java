// Stand-in for the host platform's MainEntityType: the header type of an entity, with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name, String alias) {
        super(name, alias);
        allEntities.put(name, this);
    }

    public void addEntry(String key, EntityType entryType) {
        registerProperty(new EntryProp(key, entryType));
        allEntities.put(key, entryType);
    }

    /** The header under the entity's own name and each entry under its key. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }
}
