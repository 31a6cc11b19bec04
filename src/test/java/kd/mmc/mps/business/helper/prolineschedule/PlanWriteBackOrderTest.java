/*
 * Tests how schedule plans write quantities back to unscheduled orders through
 * PlanWriteBackOrderContext and PlanWriteBackOrderHelper. Each test seeds an org, a line, a unit
 * and a material, plus a plan parameter whose scheme sorts orders by ascending createtime. It also
 * seeds two orders with merge key K on that line, UO-1 with 10 unlocked and UO-2 with 8. Plans
 * with negative quantities give back what they held to the orders, in priority order. Log messages
 * from the helper package are captured to check the reported steps, and a plan without an order
 * creates a non-source order.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.date;
import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.loaded;
import static kd.mmc.mps.TestData.record;
import static kd.mmc.mps.TestData.save;
import static kd.mmc.mps.TestData.withRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.mps.common.enums.ManualOriginStatusEnum;
import kd.mmc.mps.common.model.PlanWriteBackOrderModel;

class PlanWriteBackOrderTest {
    /**
     * Context id stored on the seeded orders and passed to every context, so the context finds
     * those orders.
     */
    private static final long CTX = 3L;
    private final List<String> logLines = new ArrayList<>();
    /**
     * Collects the messages logged by the helper package; the logger handler is added in setUp and
     * removed in tearDown.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logLines.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private DynamicObject org;
    private DynamicObject line;
    private DynamicObject unit;
    private DynamicObject material;
    private long paramId;
    private DynamicObject first;
    private DynamicObject second;

    @BeforeEach
    void setUp() {
        ORM.reset();
        Logger.getLogger("kd.mmc.mps.business.helper.prolineschedule").addHandler(handler);
        org = save("bos_org", "name", "一厂");
        line = save("mpdm_productionline", "name", "一线");
        unit = save("bd_measureunits", "name", "件");
        material = save("bd_material", "name", "螺栓");
        // Ascending createtime makes UO-1, created on 03-01, rank before UO-2.
        DynamicObject scheme = save("mps_proplanschdef", "requirepriomodel", priorityModel("asc"));
        paramId = id(save("mps_proplanparamset", "produceorg", org, "proplansch", scheme));
        first = order("UO-1", "2024-03-01", "10");
        second = order("UO-2", "2024-03-02", "8");
    }

    @AfterEach
    void tearDown() {
        // Removing the handler keeps handlers from piling up on the shared logger across tests.
        Logger.getLogger("kd.mmc.mps.business.helper.prolineschedule").removeHandler(handler);
    }

    /**
     * Saves a priority model with one sort row on createtime in the given direction.
     */
    private static DynamicObject priorityModel(String order) {
        return save(withRow(record("msplan_prioritymodel"), "entryentity", "sortfield", "createtime", "sortorder", order));
    }

    private DynamicObject order(String billNo, String created, String unlocked) {
        return save(withRow(record("mps_unscheduledorders", "billno", billNo, "mergekey", "K", "ctxid", CTX,
                "schedustatus", "A", "createtime", date(created)), "entryentity", "appointline", line,
                "scheduledunlockqty", new BigDecimal(unlocked)));
    }

    /**
     * The plan shares merge key K and the line with the orders; a sourceOrderId of 0 means the
     * plan has no source order.
     */
    private DynamicObject plan(String billNo, String qty, long sourceOrderId) {
        return save("mps_schedulplan_s", "billno", billNo, "mergekey", "K", "scheduleline", line, "scheduleqty",
                new BigDecimal(qty), "sourceorderid", sourceOrderId, "productorg", org, "materiel", material,
                "unit", unit, "baseunit", unit);
    }

    /**
     * Runs the full manual write-back: plan and order info are loaded into the context, models are
     * built, each model's quantity is subtracted from the orders, and the changed orders are saved
     * last.
     */
    private PlanWriteBackOrderContext writeBackManualPlans(DynamicObject... plans) {
        PlanWriteBackOrderContext context = new PlanWriteBackOrderContext(paramId, CTX);
        context.setOperationKey("audit");
        context.setPlanInfo(plans);
        context.setOrderInfo();
        PlanWriteBackOrderHelper.addManualPlanWriteBackModel(context);
        for (PlanWriteBackOrderModel model : context.getWriteBackModelList()) {
            PlanWriteBackOrderHelper.scheduleQtySubtractWriteBack(context, model);
        }
        context.saveChangeOrder();
        return context;
    }

    /** The stored entry's unlocked and unscheduled quantities, as plain text. */
    private static List<String> quantities(DynamicObject order) {
        DynamicObject entry = loaded(order).getDynamicObjectCollection("entryentity").get(0);
        return Arrays.asList(entry.getBigDecimal("scheduledunlockqty").toPlainString(),
                entry.getBigDecimal("unscheduledqty").toPlainString());
    }

    @Test
    void decreasedPlansGiveTheirQuantityBackToTheLowestPriorityOrdersFirst() {
        // The two plans give back 15 in total; the lowest-priority order UO-2 takes its 8 first,
        // then UO-1 takes 7, so UO-1 keeps 3 unlocked and 7 unscheduled.
        writeBackManualPlans(plan("PL-1", "-10", 0L), plan("PL-2", "-5", 0L));
        assertEquals(Arrays.asList("3", "7"), quantities(first));
        assertEquals(Arrays.asList("0", "8"), quantities(second));
        assertTrue(logLines.contains("排产计划反写待排产订单，操作编码：audit，产线id：" + id(line) + "，数量：-15"), logLines.toString());
        assertTrue(logLines.contains("计划变更详情，排产计划编码：PL-1，更改前数量：-10，更改后数量：0"), logLines.toString());
        assertTrue(logLines.containsAll(Arrays.asList("计划变更详情，待排产订单编码：UO-2，更改前数量：8，更改后数量：0",
                "计划变更详情，待排产订单编码：UO-1，更改前数量：7，更改后数量：0")), logLines.toString());
    }

    @Test
    void theLinesOwnPriorityModelComesFirstAndWhatNoOrderHoldsIsOnlyLogged() {
        // A line rule with a descending model overrides the scheme's order, so UO-1 now takes 10
        // first and UO-2 takes the remaining 5, leaving 3.
        save("mps_prolineruledef", "createorg", org, "prolinenum", line, "demandlevel", priorityModel("desc"));
        writeBackManualPlans(plan("PL-1", "-15", 0L));
        assertEquals(Arrays.asList("0", "10"), quantities(first));
        assertEquals(Arrays.asList("3", "5"), quantities(second));

        // Of 20 given back, UO-2 can take only its last 3; the 17 that no order can hold is only
        // logged.
        writeBackManualPlans(plan("PL-3", "-20", 0L));
        assertEquals(Arrays.asList("0", "8"), quantities(second));
        assertTrue(logLines.contains("排产计划数量未全部反写完"));
    }

    @Test
    void plansOfAnOrderGiveOneModelPerLineAndAMissingOrderFails() {
        DynamicObject otherLine = save("mpdm_productionline", "name", "二线");
        // Both plans name UO-1 but run on different lines, so the helper builds one model per
        // line.
        DynamicObject onOtherLine = plan("PL-5", "-2", id(first));
        onOtherLine.set("scheduleline", otherLine);
        PlanWriteBackOrderContext context = new PlanWriteBackOrderContext(paramId, CTX);
        context.setPlanInfo(new DynamicObject[] {plan("PL-4", "-4", id(first)), onOtherLine});
        context.setOrderInfo();
        PlanWriteBackOrderHelper.addAutoPlanWriteBackModel(context);
        List<PlanWriteBackOrderModel> models = context.getWriteBackModelList();
        assertEquals(Arrays.asList(id(first), id(first)), models.stream().map(PlanWriteBackOrderModel::getOrderId)
                .collect(Collectors.toList()));
        assertEquals(Arrays.asList(id(line), id(otherLine)), models.stream()
                .map(PlanWriteBackOrderModel::getScheduleLineId).sorted().collect(Collectors.toList()));
        // A model with a source order gives just that order in its sorted list.
        assertEquals(Collections.singletonList(id(first)), PlanWriteBackOrderHelper.getSortOrderIdByModel(context, models.get(0)));

        PlanWriteBackOrderContext missing = new PlanWriteBackOrderContext(paramId, CTX);
        // The source order id points at no saved order, so building the models throws with the
        // plan number in the message.
        missing.setPlanInfo(new DynamicObject[] {plan("PL-9", "-1", 424242L)});
        missing.setOrderInfo();
        KDBizException failure = assertThrows(KDBizException.class,
                () -> PlanWriteBackOrderHelper.addAutoPlanWriteBackModel(missing));
        assertEquals("排产计划：PL-9 未找到对应的待排产订单。", failure.getMessage());
    }

    @Test
    void aPlanWithoutOrderBecomesANewNonSourceOrder() {
        // The current user becomes the creator of the new order.
        RequestContext.get().setCurrUserId(7L);
        DynamicObject plan = plan("PL-6", "6", 0L);
        PlanWriteBackOrderContext context = new PlanWriteBackOrderContext(paramId, CTX);
        context.setPlanInfo(new DynamicObject[] {plan});
        PlanWriteBackOrderHelper.addManualPlanWriteBackModel(context);
        // The map gives the quantity for each plan id, and that quantity becomes the new order's
        // quantity.
        PlanWriteBackOrderHelper.saveNonSourceOrder(context.getWriteBackModelList(),
                Collections.singletonMap(id(plan), new BigDecimal("6")));

        DynamicObject[] created = BusinessDataServiceHelper.load("mps_unscheduledorders", "id",
                new QFilter("datasource", "=", ManualOriginStatusEnum.NONSOURCE.getValue()).toArray());
        assertEquals(1, created.length);
        DynamicObject order = created[0];
        assertFalse(order.getString("billno").isEmpty());
        // The org, material and unit come from the plan, and the creator comes from the request
        // context.
        assertEquals(Arrays.asList(id(org), id(material), id(unit), 7L), Arrays.asList(order.getLong("productorg.id"),
                order.getLong("materiel.id"), order.getLong("sourceunit.id"), order.getLong("creator.id")));
        assertEquals(Arrays.asList("K", "A", "A"), Arrays.asList(order.getString("mergekey"),
                order.getString("billstatus"), order.getString("schedustatus")));
        DynamicObject entry = order.getDynamicObjectCollection("entryentity").get(0);
        // The order quantity and the entry's assigned and unlocked quantities all take the mapped
        // 6, on the plan's line.
        assertEquals(Arrays.asList(new BigDecimal("6"), new BigDecimal("6"), new BigDecimal("6"), id(line)),
                Arrays.asList(order.getBigDecimal("orderqty"), entry.getBigDecimal("assaginedqty"),
                        entry.getBigDecimal("scheduledunlockqty"), entry.getLong("appointline.id")));
    }
}
