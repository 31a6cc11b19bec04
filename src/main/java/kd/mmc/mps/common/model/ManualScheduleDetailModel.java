/*
 * Represents one schedule entry in a calendar cell as a plain mutable bean. toString is the only
 * derived value: it builds the cell's display text from the material name, the quantity scaled to
 * the unit's precision, and the unit name. Precision and rounding mode exist only to shape that
 * text, and rounding mode matters only when a precision is set.
 */
package kd.mmc.mps.common.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * 手工排产明细：排产日历单元格中的一条排产记录，序列化为JSON存入存储列，toString为显示列的文本
 */
public class ManualScheduleDetailModel {
    private String mergeKey;
    private String status;
    private Long planId;
    /**
     * Integer and Long wrappers let an absent sequence or plan id stay null; code that unboxes
     * them must check for null first.
     */
    private Integer scheduleSeq;
    private BigDecimal scheduleQty;
    private String remark;
    private String customValue;
    private String materialName;
    private String unitName;
    /**
     * Precision is the number of decimal places shown. When it is null, toString keeps the
     * quantity's own scale, so 12.5 prints as 12.5 rather than 12.50.
     */
    private Integer precision;
    private RoundingMode roundingMode;
    private String bizType;
    private Date beginDate;
    private Date endDate;

    public String getMergeKey() {
        return mergeKey;
    }

    public void setMergeKey(String mergeKey) {
        this.mergeKey = mergeKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public Integer getScheduleSeq() {
        return scheduleSeq;
    }

    public void setScheduleSeq(Integer scheduleSeq) {
        this.scheduleSeq = scheduleSeq;
    }

    public BigDecimal getScheduleQty() {
        return scheduleQty;
    }

    public void setScheduleQty(BigDecimal scheduleQty) {
        this.scheduleQty = scheduleQty;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCustomValue() {
        return customValue;
    }

    public void setCustomValue(String customValue) {
        this.customValue = customValue;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * 显示文本：物料名称 数量单位，数量按单位精度及舍入方式处理，例如“螺栓 12.50件”
     */
    @Override
    public String toString() {
        // A missing quantity is shown as zero instead of throwing.
        BigDecimal qty = scheduleQty == null ? BigDecimal.ZERO : scheduleQty;
        if (precision != null) {
            // A null rounding mode falls back to HALF_UP. For example, 12.345 at precision 2 shows
            // as 12.35, while RoundingMode.DOWN gives 12.34. Passing UNNECESSARY when digits would
            // be dropped makes setScale throw ArithmeticException.
            qty = qty.setScale(precision, roundingMode == null ? RoundingMode.HALF_UP : roundingMode);
        }
        // toPlainString keeps exponent notation out of the text, so 1E+3 prints as 1000. There is
        // no space before the unit, so precision 2 gives 12.50件. A detail with nothing set reads
        // as a space followed by 0.
        return (materialName == null ? "" : materialName) + " " + qty.toPlainString()
                + (unitName == null ? "" : unitName);
    }
}
