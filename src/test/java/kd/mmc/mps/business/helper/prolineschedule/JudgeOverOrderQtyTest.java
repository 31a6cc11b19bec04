/*
 * Tests PlanWriteBackOrderHelper.judgeOverOrderQty, which returns null when a plan's edited
 * schedule quantity may be written back to its unscheduled order and returns a message when it may
 * not. Before each test the store is reseeded with one order of 100 split over lines A and B, a
 * plan on each line and a pending manual change on line B under PARAM. Each test then calls judge
 * with a stored and an edited quantity. The static seed method, judge and the org and planOnA
 * fields are also used by OverLimitParameterTest, so changing them affects both classes.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.record;
import static kd.mmc.mps.TestData.save;
import static kd.mmc.mps.TestData.withRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.mmc.mps.common.enums.ManualDetailStatusEnum;
import kd.mmc.mps.common.model.ManualScheduleDetailModel;

/**
 * The over-limit parameter is cached for the JVM once read, and it is read only when the increase is past what
 * the order allows; this class never sets it, OverLimitParameterTest (in a JVM of its own) sets it.
 */
class JudgeOverOrderQtyTest {
    /**
     * Parameter id passed to the helper; the seeded manual record uses the same id, so its pending
     * change on line B counts against the order.
     */
    static final long PARAM = 5L;
    static DynamicObject org;
    static DynamicObject planOnA;

    /** Order quantity 100; line A assigned 60, unscheduled 10; line B assigned 40, unscheduled 5, pending +8. */
    static void seedOrderWithTwoLines() {
        // Clears all stored records first, so the order and plan ids come from a fresh store on
        // every call.
        ORM.reset();
        org = save("bos_org", "name", "一厂");
        DynamicObject lineA = save("mpdm_productionline", "name", "A");
        DynamicObject lineB = save("mpdm_productionline", "name", "B");
        DynamicObject order = save(withRow(withRow(record("mps_unscheduledorders", "billno", "UO-1", "orderqty",
                new BigDecimal("100"), "productorg", org), "entryentity", "appointline", lineA, "assaginedqty",
                new BigDecimal("60"), "unscheduledqty", BigDecimal.TEN), "entryentity", "calcline", lineB,
                "assaginedqty", new BigDecimal("40"), "unscheduledqty", new BigDecimal("5")));
        planOnA = save("mps_schedulplan_s", "billno", "PL-A", "sourceorderid", id(order), "scheduleline", lineA,
                "scheduleqty", new BigDecimal("30"));
        DynamicObject planOnB = save("mps_schedulplan_s", "billno", "PL-B", "sourceorderid", id(order),
                "scheduleline", lineB, "scheduleqty", new BigDecimal("20"));
        // The manual record raises plan PL-B from its stored 20 to 28 in an UPDATE row; this is
        // the pending +8 on line B.
        save(withRow(record("mps_scheduleplan_manual", "paramid", PARAM), "entryentity", "planid", id(planOnB),
                "rowstatus", ManualDetailStatusEnum.UPDATE.getValue(), "scheduleqty", new BigDecimal("28"),
                "scheduleline", lineB));
    }

    /**
     * Builds the detail model from the plan's id (null when no plan is given) and the stored
     * quantity, then passes the edited quantity separately; the result is null or the refusal
     * text.
     */
    static String judge(DynamicObject plan, String stored, String edited) {
        ManualScheduleDetailModel detailModel = new ManualScheduleDetailModel();
        detailModel.setPlanId(plan == null ? null : id(plan));
        detailModel.setScheduleQty(new BigDecimal(stored));
        return PlanWriteBackOrderHelper.judgeOverOrderQty(detailModel, new BigDecimal(edited), PARAM);
    }

    @BeforeEach
    void setUp() {
        seedOrderWithTwoLines();
    }

    @Test
    void increaseWithinWhatTheOrderAllowsPassesAndBeyondItIsRefused() {
        // With the seeded numbers, 7 may still be written back, so raising PL-A from 30 to 35 (+5)
        // passes and raising it to 38 (+8) is refused.
        assertNull(judge(planOnA, "30", "35"));
        assertEquals("排产计划：PL-A 对应的待排产订单可反写的数量不足，剩余可反写数量：7，本次反写数量：8。", judge(planOnA, "30", "38"));
    }

    @Test
    void plansWithoutIdOrSourceOrderAndDecreasesAreNotCheckedAndAGoneOrderIsReported() {
        // A detail without a plan id is not checked, even for a large increase.
        assertNull(judge(null, "30", "99"));
        // A decrease from 30 to 25 is not checked.
        assertNull(judge(planOnA, "30", "25"));
        // A plan saved without sourceorderid is not checked.
        assertNull(judge(save("mps_schedulplan_s", "billno", "PL-M", "scheduleqty", BigDecimal.ONE), "1", "99"));
        // The source order id points at no saved order, so the helper reports the order as not
        // found.
        DynamicObject orphan = save("mps_schedulplan_s", "billno", "PL-C", "sourceorderid", 424242L);
        assertEquals("排产计划：PL-C 对应的待排产订单未找到。", judge(orphan, "1", "99"));
    }
}
