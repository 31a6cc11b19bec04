// Stand-in for the host platform's DB: runs "update <table> set <column> = ? where fid = ?" in a batch against
// the in-memory store, through the entities' table and column names; any other SQL is refused.
package kd.bos.db;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;

public class DB {
    private static final Pattern UPDATE = Pattern.compile(
            "\\s*update\\s+(\\w+)\\s+set\\s+(\\w+)\\s*=\\s*\\?\\s+where\\s+fid\\s*=\\s*\\?\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * The route argument is ignored: every statement goes to the one in-memory store, whereas the
     * platform runs it on the database that the route names.
     */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        Matcher matcher = UPDATE.matcher(sql);
        if (!matcher.matches()) {
            throw new UnsupportedOperationException("SQL not supported by the stand-in store: " + sql);
        }
        int[] counts = new int[params.size()];
        for (String entityName : ORM.entityNames()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
            if (!matcher.group(1).equalsIgnoreCase(type.getAlias())) {
                continue;
            }
            for (IDataEntityProperty property : type.getProperties()) {
                if (!matcher.group(2).equalsIgnoreCase(property.getAlias())) {
                    continue;
                }
                for (int i = 0; i < params.size(); i++) {
                    DynamicObject record = ORM.stored(entityName).get(((Number) params.get(i)[1]).longValue());
                    if (record != null) {
                        property.setValue(record, params.get(i)[0]);
                        counts[i]++;
                    }
                }
            }
        }
        return counts;
    }
}
