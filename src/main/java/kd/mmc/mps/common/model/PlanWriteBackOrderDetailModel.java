/*
 * Records one write-back line as an immutable value: a bill number with its quantity before and
 * after the change. All three fields are set once in the constructor and may be null.
 */
package kd.mmc.mps.common.model;

import java.math.BigDecimal;

/**
 * 反写明细：单据编码及更改前、更改后数量
 */
public class PlanWriteBackOrderDetailModel {
    private final String billNo;
    private final BigDecimal beforeQty;
    private final BigDecimal afterQty;

    public PlanWriteBackOrderDetailModel(String billNo, BigDecimal beforeQty, BigDecimal afterQty) {
        this.billNo = billNo;
        this.beforeQty = beforeQty;
        this.afterQty = afterQty;
    }

    public String getBillNo() {
        return billNo;
    }

    public BigDecimal getBeforeQty() {
        return beforeQty;
    }

    public BigDecimal getAfterQty() {
        return afterQty;
    }
}
