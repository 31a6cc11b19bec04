/*
 * Carries one schedule date in three forms that callers fill one by one through the setters: the
 * Date, its yy/M/d text and a text with the weekday. Nothing here keeps the three in step.
 */
package kd.mmc.mps.common.model;

import java.util.Date;

/**
 * 排产日期：日期、yy/M/d格式的日期文本及带星期的文本
 */
public class ManualDateModel {
    private Date date;
    private String dateStr;
    private String dateOfWeekStr;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getDateOfWeekStr() {
        return dateOfWeekStr;
    }

    public void setDateOfWeekStr(String dateOfWeekStr) {
        this.dateOfWeekStr = dateOfWeekStr;
    }
}
