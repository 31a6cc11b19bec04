/*
 * Gives the one-letter code, A to C, that getValue returns for an inserted, updated or deleted
 * detail row.
 */
package kd.mmc.mps.common.enums;

/**
 * 明细行状态：新增、修改、删除
 */
public enum ManualDetailStatusEnum {
    INSERT("A"),
    UPDATE("B"),
    DELETE("C");

    private final String value;

    ManualDetailStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
