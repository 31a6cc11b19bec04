/*
 * Groups the schedule plans that write back to one order to be scheduled. Per the class comment,
 * manual plans are keyed by merge key and line with order id 0, and plans with a source order are
 * keyed by order and line. scheduleQty starts at zero and planDynList starts empty. The two detail
 * lists are final and exposed directly, so callers fill them through their getters.
 */
package kd.mmc.mps.common.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 一组排产计划反写待排产订单的数据：手工计划按聚合键和产线分组（订单ID为0），有来源订单的计划按订单和产线分组
 */
public class PlanWriteBackOrderModel {
    private long orderId;
    private String mergeKey;
    private long scheduleLineId;
    /**
     * The quantity starts at ZERO so that adding to it works before any set call. It is never
     * recomputed from planDynList.
     */
    private BigDecimal scheduleQty = BigDecimal.ZERO;
    private List<DynamicObject> planDynList = new ArrayList<>(10);
    private final List<PlanWriteBackOrderDetailModel> planDetailList = new ArrayList<>(10);
    private final List<PlanWriteBackOrderDetailModel> orderDetailList = new ArrayList<>(10);

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getMergeKey() {
        return mergeKey;
    }

    public void setMergeKey(String mergeKey) {
        this.mergeKey = mergeKey;
    }

    public long getScheduleLineId() {
        return scheduleLineId;
    }

    public void setScheduleLineId(long scheduleLineId) {
        this.scheduleLineId = scheduleLineId;
    }

    public BigDecimal getScheduleQty() {
        return scheduleQty;
    }

    public void setScheduleQty(BigDecimal scheduleQty) {
        this.scheduleQty = scheduleQty;
    }

    public List<DynamicObject> getPlanDynList() {
        return planDynList;
    }

    public void setPlanDynList(List<DynamicObject> planDynList) {
        this.planDynList = planDynList;
    }

    public List<PlanWriteBackOrderDetailModel> getPlanDetailList() {
        return planDetailList;
    }

    public List<PlanWriteBackOrderDetailModel> getOrderDetailList() {
        return orderDetailList;
    }

    /**
     * 计划的单据编码
     */
    public List<String> getPlanNoList() {
        // Bill numbers come out in list order, and an empty plan list gives an empty result. A
        // null entry, or a list replaced by null through setPlanDynList, makes this throw.
        return planDynList.stream().map(planDyn -> planDyn.getString("billno")).collect(Collectors.toList());
    }
}
