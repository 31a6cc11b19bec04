// Stand-in for the host platform's DeleteServiceHelper: removes the stored records that the filters select.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject header : ORM.selectHeaders(entityName, filters, null)) {
            ORM.stored(entityName).remove(((Number) header.getPkValue()).longValue());
            count++;
        }
        return count;
    }
}
