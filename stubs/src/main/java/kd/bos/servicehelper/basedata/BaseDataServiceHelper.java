// Stand-in for the base data app's BaseDataServiceHelper: unit conversions and the organisation filter of base data.
package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataServiceHelper {
    /** The stored bd_measureunitconv record from the source unit to the target unit; null when there is none. */
    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
        QFilter filter = new QFilter("srcmuid", "=", srcUnitId).and("desmuid", "=", desUnitId);
        DynamicObject[] conversions = BusinessDataServiceHelper.load("bd_measureunitconv", "id", filter.toArray());
        return conversions.length == 0 ? null : conversions[0];
    }

    /** The records that the organisation created. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
