/*
 * Wraps one shift's calendar rows for a day. getShiftId reads shitfwork.id from the first row
 * only, so an empty list makes it throw.
 */
package kd.mmc.mps.common.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 一个班次在某天的工作日历行，行上的班次字段为shitfwork
 */
public class ManualShiftModel {
    private final List<DynamicObject> shiftRows;
    /**
     * 由班制生成（true），或取自已保存的生产日历（false）
     */
    private final boolean fromClassSystem;

    public ManualShiftModel(List<DynamicObject> shiftRows, boolean fromClassSystem) {
        this.shiftRows = shiftRows;
        this.fromClassSystem = fromClassSystem;
    }

    public long getShiftId() {
        return shiftRows.get(0).getLong("shitfwork.id");
    }
}
