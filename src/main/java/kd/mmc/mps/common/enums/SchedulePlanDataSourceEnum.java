/*
 * Gives the stored letter, A to C, for a schedule plan adjusted with an order, adjusted without
 * one, or newly added.
 */
package kd.mmc.mps.common.enums;

/**
 * 排产计划数据来源：调整有订单、调整无订单、新增
 */
public enum SchedulePlanDataSourceEnum {
    ADJUST_HAVE_ORDER("A"),
    ADJUST_NO_ORDER("B"),
    INSERT("C");

    private final String value;

    SchedulePlanDataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
