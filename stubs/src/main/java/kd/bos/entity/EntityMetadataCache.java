// Stand-in for the host platform's EntityMetadataCache: reads metadata/<name>.json from the class path once.
// Format: {"table":..., "fields":{name:type}, "entries":{key:{"table":..., "fields":{...}}}}; types are text,
// localetext, integer, long, decimal, boolean, date and basedata:<entity>. Entry rows also get "seq", and each basedata
// field its "<name>_id" companion.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;

/**
 * Entity types come from JSON files on the class path in this stub, read once per name and kept
 * until clear; an entity with no file throws IllegalArgumentException on first use, while the
 * platform's cache builds types from the platform's own entity metadata.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String name) {
        MainEntityType type = CACHE.get(name);
        if (type == null) {
            type = read(name);
            CACHE.put(name, type);
        }
        return type;
    }

    /** Forgets the types read so far, with the columns a host added to them. */
    public static synchronized void clear() {
        CACHE.clear();
    }

    private static MainEntityType read(String name) {
        JSONObject json;
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + name + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("No metadata for entity " + name);
            }
            json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        MainEntityType type = new MainEntityType(name, json.getString("table"));
        addFields(type, json.getJSONObject("fields"));
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                JSONObject entry = entries.getJSONObject(key);
                EntityType entryType = new EntityType(key, entry.getString("table"));
                entryType.registerProperty(new DynamicSimpleProperty("seq", 0));
                addFields(entryType, entry.getJSONObject("fields"));
                type.addEntry(key, entryType);
            }
        }
        return type;
    }

    private static void addFields(EntityType type, JSONObject fields) {
        if (fields != null) {
            for (String field : fields.keySet()) {
                IDataEntityProperty property = newField(field, fields.getString(field));
                type.registerProperty(property);
                if (property instanceof BasedataProp) {
                    type.getProperties().addRefIdProperty(((BasedataProp) property).newRefIdProperty());
                }
            }
        }
    }

    /**
     * These type names belong only to this stub's JSON format; an unknown name throws
     * IllegalArgumentException before CACHE.put runs, so a partly read entity never enters the
     * cache.
     */
    private static IDataEntityProperty newField(String name, String fieldType) {
        if (fieldType.startsWith("basedata:")) {
            return new BasedataProp(name, fieldType.substring("basedata:".length()));
        }
        switch (fieldType) {
            case "text":
                return new DynamicSimpleProperty(name, "");
            case "localetext":
                return new DynamicLocaleProperty(name);
            case "integer":
                return new DynamicSimpleProperty(name, 0);
            case "long":
                return new DynamicSimpleProperty(name, 0L);
            case "decimal":
                return new DynamicSimpleProperty(name, BigDecimal.ZERO);
            case "boolean":
                return new DynamicSimpleProperty(name, false);
            case "date":
                return new DynamicSimpleProperty(name, null);
            default:
                throw new IllegalArgumentException("Unknown type " + fieldType + " of field " + name);
        }
    }
}
