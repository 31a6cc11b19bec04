/*
 * Holds the only stored code, A, used when schedule dates are validated by force.
 */
package kd.mmc.mps.common.enums;

/**
 * 排产日期校验方式：强制
 */
public enum ScheduleDateValidateTypeEnum {
    FORCE("A");

    private final String value;

    ScheduleDateValidateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
