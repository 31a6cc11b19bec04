/*
 * Holds the load rate as a percentage and the remaining capacity in hours for one line, day and
 * shift. Both stay null until they are set.
 */
package kd.mmc.mps.common.model;

import java.math.BigDecimal;

/**
 * 生产线某天某班次的负载率（%）及剩余产能（小时）
 */
public class ManualSchedulPlanCalResultModel {
    private BigDecimal loadRate;
    private BigDecimal remainCapacity;

    public BigDecimal getLoadRate() {
        return loadRate;
    }

    public void setLoadRate(BigDecimal loadRate) {
        this.loadRate = loadRate;
    }

    public BigDecimal getRemainCapacity() {
        return remainCapacity;
    }

    public void setRemainCapacity(BigDecimal remainCapacity) {
        this.remainCapacity = remainCapacity;
    }
}
