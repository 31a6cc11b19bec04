/*
 * Flattens one schedule record together with the capacity settings of its line rule, so load-rate
 * code can work from a single object. Every field is filled through a setter with no checks, so
 * any of them may be null. The class comment expects beat time and prepare hours to be converted
 * to hours before they are set, because nothing here converts them.
 */
package kd.mmc.mps.common.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 负载率计算用的排产明细：排产记录及其生产线规则的产能参数（节拍时间、准备工时已折算为小时）
 */
public class ManualSchedulPlanModel {
    /**
     * The ids are Long wrappers, so an unset id is null rather than 0, and unboxing it into a long
     * throws.
     */
    private Long id;
    private Long materialId;
    private BigDecimal scheduleQty;
    private Date startTime;
    private Date endTime;
    private Long shiftClassId;
    private Long scheduleLineId;
    private Date scheduleDate;
    /**
     * This is the changeover rule's id, not the rule itself, so the caller has to look up the
     * rule's rows separately.
     */
    private Long proChangeRule;
    private String capacitytype;
    private BigDecimal beatTime;
    private BigDecimal beat;
    /**
     * This value is stored as given; a figure in any unit other than hours would pass through
     * unchanged and skew any hours computed from it.
     */
    private BigDecimal prepareHours;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public BigDecimal getScheduleQty() {
        return scheduleQty;
    }

    public void setScheduleQty(BigDecimal scheduleQty) {
        this.scheduleQty = scheduleQty;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getShiftClassId() {
        return shiftClassId;
    }

    public void setShiftClassId(Long shiftClassId) {
        this.shiftClassId = shiftClassId;
    }

    public Long getScheduleLineId() {
        return scheduleLineId;
    }

    public void setScheduleLineId(Long scheduleLineId) {
        this.scheduleLineId = scheduleLineId;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public Long getProChangeRule() {
        return proChangeRule;
    }

    public void setProChangeRule(Long proChangeRule) {
        this.proChangeRule = proChangeRule;
    }

    public String getCapacitytype() {
        return capacitytype;
    }

    public void setCapacitytype(String capacitytype) {
        this.capacitytype = capacitytype;
    }

    public BigDecimal getBeatTime() {
        return beatTime;
    }

    public void setBeatTime(BigDecimal beatTime) {
        this.beatTime = beatTime;
    }

    public BigDecimal getBeat() {
        return beat;
    }

    public void setBeat(BigDecimal beat) {
        this.beat = beat;
    }

    public BigDecimal getPrepareHours() {
        return prepareHours;
    }

    public void setPrepareHours(BigDecimal prepareHours) {
        this.prepareHours = prepareHours;
    }
}
