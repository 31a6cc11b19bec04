/*
 * Holds the only stored code, B, used for orders to be scheduled that don't come from a source.
 */
package kd.mmc.mps.common.enums;

/**
 * 待排产订单来源：非源头
 */
public enum ManualOriginStatusEnum {
    NONSOURCE("B");

    private final String value;

    ManualOriginStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
