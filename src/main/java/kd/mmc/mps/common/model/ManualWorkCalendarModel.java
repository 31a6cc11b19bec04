/*
 * Holds one production line's calendar for a day: the date as epoch milliseconds, the day type
 * from the calendar service, a work-day flag and the day's shifts. It is either built empty and
 * filled through setters, or built from a class system, where each row of entryentity becomes its
 * own single-row shift marked as coming from the class system.
 */
package kd.mmc.mps.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 生产线某一天的工作日历：日期（毫秒）、是否工作日、日历类型及当天的班次
 */
public class ManualWorkCalendarModel {
    /**
     * 日历服务的工作日类型
     */
    private static final String WORK_DAY = "1";
    private long proLineId;
    private long date;
    private boolean workDay;
    private String workDayType;
    /**
     * The list starts empty and mutable, so callers can add shifts through getShiftModels. It is
     * null only if setShiftModels is given null.
     */
    private List<ManualShiftModel> shiftModels = new ArrayList<>(10);

    public ManualWorkCalendarModel() {
    }

    /**
     * 由生产线规则的班制生成：班制分录的每个班次为一个班次模型
     *
     * @param classSystem 班制
     * @param date 日期
     * @param workDayType 日历服务返回的日期类型，1为工作日
     * @param proLineId 生产线ID
     */
    public ManualWorkCalendarModel(DynamicObject classSystem, Date date, String workDayType, long proLineId) {
        this.proLineId = proLineId;
        // A null date throws here; the time of day is kept as part of the milliseconds.
        this.date = date.getTime();
        this.workDayType = workDayType;
        // Only the exact string "1" marks a work day. Calling equals on the constant also makes a
        // null day type count as non-working instead of throwing.
        this.workDay = WORK_DAY.equals(workDayType);
        for (DynamicObject shiftRow : classSystem.getDynamicObjectCollection("entryentity")) {
            // Each shift gets an immutable one-row list, so no rows can be added to a shift built
            // from the class system.
            shiftModels.add(new ManualShiftModel(Collections.singletonList(shiftRow), true));
        }
    }

    public long getProLineId() {
        return proLineId;
    }

    public void setProLineId(long proLineId) {
        this.proLineId = proLineId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isWorkDay() {
        return workDay;
    }

    public void setWorkDay(boolean workDay) {
        this.workDay = workDay;
    }

    public String getWorkDayType() {
        return workDayType;
    }

    public List<ManualShiftModel> getShiftModels() {
        return shiftModels;
    }

    public void setShiftModels(List<ManualShiftModel> shiftModels) {
        this.shiftModels = shiftModels;
    }
}
