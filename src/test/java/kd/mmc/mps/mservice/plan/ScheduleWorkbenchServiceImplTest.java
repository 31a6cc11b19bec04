/*
 * Tests ScheduleWorkbenchServiceImpl, which a schedule calendar editor uses to read and update
 * order rows on the workbench. setUp builds the view chain workbench → schedule page → calendar
 * editor. It adds a date column and two order rows with merge keys K1 and K2 to the workbench's
 * order entry, so the service can find the selected row starting from the editor. The unit has
 * precision 2 and precision account "3".
 */
package kd.mmc.mps.mservice.plan;

import static kd.mmc.mps.TestData.decimals;
import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.mps.business.helper.prolineschedule.SchedulePlanHelper;
import kd.mmc.mps.common.enums.SchedulePlanDataSourceEnum;
import kd.mmc.mps.common.model.ManualScheduleDetailModel;

class ScheduleWorkbenchServiceImplTest {
    private static final String EXT = "MPS_SCHEDULEWORKBENCH_EXT";
    private static final String DATE = "24/3/5";
    private DynamicObject unit;
    private DynamicObject org;
    private FormView workbench;
    private FormView editView;
    private DynamicObjectCollection orderRows;
    private ScheduleWorkbenchService service;

    @BeforeEach
    void setUp() {
        ORM.reset();
        unit = save("bd_measureunits", "name", "件", "precision", 2, "precisionaccount", "3");
        org = save("bos_org", "name", "一厂");
        DynamicObject bolt = save("bd_material", "name", "螺栓", "baseunit", unit);
        workbench = new FormView("mps_scheduleworkbench", null);
        // The editor sits two levels below the workbench, and the service reaches the workbench's
        // selection and rows through this parent chain.
        editView = new FormView("mps_schedulecalendar", new FormView("mps_schedulepage2", workbench));
        orderRows = workbench.getModel().getEntryEntity("entryentity");
        // The date column is registered at run time with default zero and is named like the grid's
        // short year/month/day key.
        orderRows.getDynamicObjectType().registerProperty(new DynamicSimpleProperty(DATE, BigDecimal.ZERO));
        addOrderRow("K1", bolt);
        addOrderRow("K2", save("bd_material", "name", "垫圈", "baseunit", unit));
        // The identity function hands back the proxied service objects, and get(0) takes the
        // first.
        service = PluginProxy.create(new ScheduleWorkbenchServiceImpl(), ScheduleWorkbenchService.class, EXT)
                .callReplaceIfPresent(s -> s).get(0);
    }

    @AfterEach
    void tearDown() {
        // Removes extensions registered under EXT, such as the putFields override in the last
        // test, so they do not carry into other tests.
        PluginProxy.unregisterAll(EXT);
    }

    private void addOrderRow(String mergeKey, DynamicObject material) {
        DynamicObject row = orderRows.addNew();
        row.set("mergekey", mergeKey);
        row.set("materiel", material);
        row.set("sourceunit", unit);
        row.set("productorg", org);
        row.set("sourcebilltype", "PO");
        // Each row starts at order 42, scheduled 40, unlocked 40, unscheduled 3 and 10 on the date
        // column, and the assertions compare against these.
        row.set("orderqty", new BigDecimal("42"));
        row.set("schduleqty", new BigDecimal("40"));
        row.set("scheduledunlockqty", new BigDecimal("40"));
        row.set("unscheduledqty", new BigDecimal("3"));
        row.set(DATE, new BigDecimal("10"));
    }

    private void select(int... rows) {
        EntryGrid grid = workbench.getControl("entryentity");
        grid.selectRows(rows);
    }

    private static PropertyChangedArgs change(Object newValue) {
        // Only the new value is read here, so the changed property is left null.
        return new PropertyChangedArgs(null, new ChangeData[] {new ChangeData(newValue)});
    }

    private static List<BigDecimal> quantities(DynamicObject row) {
        return Arrays.asList(row.getBigDecimal(DATE), row.getBigDecimal("schduleqty"), row.getBigDecimal("orderqty"),
                row.getBigDecimal("unscheduledqty"), row.getBigDecimal("scheduledunlockqty"));
    }

    @Test
    void editOfTheSelectedRowAddsTheAmountToItsDateColumnAndTotals() {
        select(0);
        // Spaces around the number are accepted, and the parsed quantity is 5.
        PropertyChangedArgs args = change(" 5 ");
        assertNull(service.validatepropertyChanged(editView, args));
        String mergeKey = service.getSelectMergeKey(editView);
        assertEquals("K1", mergeKey);
        DynamicObject orderRow = service.getOrderDyn(editView, mergeKey);
        assertSame(orderRows.get(0), orderRow);
        assertEquals("螺栓", service.getOrderMaterial(editView, orderRow).getString("name"));
        Map<String, Object> info = service.getScheduleInfo(editView, args);
        // compareTo is used rather than equals, so 5 matches whatever scale the parsed value has.
        assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) info.get("scheduleQty")));
        assertEquals("", info.get("remark"));
        assertEquals("", info.get("customValue"));

        Map<String, String> variables = new HashMap<>();
        variables.put("subtract", "5");
        variables.put("mergekey", mergeKey);
        variables.put("date", DATE);
        // With K1 and 5, the date cell goes 10 → 15 and scheduled and unlocked go 40 → 45.
        // Unscheduled goes 3 → 0 rather than −2, and order quantity goes 42 → 45 to match the
        // scheduled amount; K2 is untouched.
        service.updateScheduleQty(workbench, variables);

        assertEquals(decimals("15", "45", "45", "0", "45"), quantities(orderRows.get(0)));
        assertEquals(decimals("10", "40", "42", "3", "40"), quantities(orderRows.get(1)));
        // Each changed cell is recorded as field#row, all on row 0 here, in this order.
        assertEquals(Arrays.asList(DATE + "#0", "schduleqty#0", "unscheduledqty#0", "scheduledunlockqty#0", "orderqty#0"),
                workbench.getUpdatedCells());
    }

    @Test
    void editIsRejectedUnlessExactlyOneRowIsSelectedAndFindsNothingForAnotherKey() {
        // With no row or two rows selected, the edit is refused with the same message.
        select();
        assertEquals("请选中一行待排信息后录入。", service.validatepropertyChanged(editView, change("5")));
        select(0, 1);
        assertEquals("请选中一行待排信息后录入。", service.validatepropertyChanged(editView, change("5")));

        // For an unknown merge key there is no order row and a null row gives no material. The
        // update then changes no value and marks no cell.
        assertNull(service.getOrderDyn(editView, "K9"));
        assertNull(service.getOrderMaterial(editView, null));
        Map<String, String> variables = new HashMap<>();
        variables.put("subtract", "5");
        variables.put("mergekey", "K9");
        variables.put("date", DATE);
        service.updateScheduleQty(workbench, variables);
        assertEquals(decimals("10", "40", "42", "3", "40"), quantities(orderRows.get(0)));
        assertEquals(decimals("10", "40", "42", "3", "40"), quantities(orderRows.get(1)));
        assertTrue(workbench.getUpdatedCells().isEmpty());
    }

    @Test
    void orderRowIsCopiedIntoATempPlanEntryAndADetailModelAndExtensionFieldsAreCollected() {
        DynamicObject orderRow = orderRows.get(0);
        DynamicObject tempEntry = BusinessDataServiceHelper.newDynamicObject("mps_scheduleplan_manual")
                .getDynamicObjectCollection("entryentity").addNew();
        // The temp entry gets the organisation, source bill type, material and the order row's
        // source unit, and its data source is set to the adjusted-with-order value.
        service.setTempPlanMatInfo(editView, orderRow, tempEntry);
        assertEquals(id(org), tempEntry.getLong("productorg_id"));
        assertEquals("PO", tempEntry.getString("sourcebilltype"));
        assertEquals("螺栓", tempEntry.getString("materiel.name"));
        assertEquals(id(unit), tempEntry.getLong("unit.id"));
        assertEquals(SchedulePlanDataSourceEnum.ADJUST_HAVE_ORDER.getValue(), tempEntry.getString("datasource"));

        ManualScheduleDetailModel detailModel = new ManualScheduleDetailModel();
        service.setDetailModelMatInfo(editView, orderRow, detailModel);
        assertEquals("螺栓", detailModel.getMaterialName());
        assertEquals("件", detailModel.getUnitName());
        // Precision and rounding come from the unit: precision 2, and account "3" maps to rounding
        // up.
        assertEquals(2, detailModel.getPrecision());
        assertEquals(RoundingMode.UP, detailModel.getRoundingMode());
        detailModel.setScheduleQty(new BigDecimal("12.341"));
        // 12.341 rounded up at two places is 12.35, and the shown text is material name, a space,
        // the quantity and the unit name.
        assertEquals("螺栓 12.35件", SchedulePlanHelper.getDetailModelShowValue(detailModel));

        // No extension fields are expected until an implementation overriding putFields is
        // registered under EXT.
        assertEquals(Collections.emptyMap(), SchedulePlanHelper.getExtFieldsForSchedulePlan());
        PluginProxy.register(EXT, new ScheduleWorkbenchServiceImpl() {
            @Override
            public Map<String, String> putFields() {
                return Collections.singletonMap("优先级", "priority");
            }
        });
        assertEquals(Collections.singletonMap("优先级", "priority"), SchedulePlanHelper.getExtFieldsForSchedulePlan());
    }
}
