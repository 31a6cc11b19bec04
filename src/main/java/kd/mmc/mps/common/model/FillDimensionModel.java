/*
 * Describes one fill column of the schedule calendar. Key, display name and field are fixed when
 * it is built. The week-column flag and the day's work calendar are set afterwards, so
 * getManualWorkCalendarModel returns null until a caller sets one.
 */
package kd.mmc.mps.common.model;

import kd.bos.metadata.entity.commonfield.Field;

/**
 * 排产日历的填充列：列标识、列名、字段类型，日期列关联当天的工作日历
 */
public class FillDimensionModel {
    private final String key;
    private final String name;
    private final Field field;
    private boolean isWeekColumn;
    private ManualWorkCalendarModel manualWorkCalendarModel;

    public FillDimensionModel(String key, String name, Field field) {
        this.key = key;
        this.name = name;
        this.field = field;
    }

    public String getKey() {
        return key;
    }

    public void setIsWeekColumn(boolean isWeekColumn) {
        this.isWeekColumn = isWeekColumn;
    }

    public ManualWorkCalendarModel getManualWorkCalendarModel() {
        return manualWorkCalendarModel;
    }

    public void setManualWorkCalendarModel(ManualWorkCalendarModel manualWorkCalendarModel) {
        this.manualWorkCalendarModel = manualWorkCalendarModel;
    }
}
