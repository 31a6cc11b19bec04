/*
 * Tests two groups of SchedulePlanHelper checks. The permission checks return an empty string when
 * the current user holds the right for an operation key, or a message when the user does not. The
 * page checks report unsaved data for each schedule page, each with its own rule. Every page is a
 * FormView whose parent is a workbench whose cache holds computparamid 55. Rows are added through
 * the page models, and the assigned-quantity checks compare rows of the same order.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.record;
import static kd.mmc.mps.TestData.save;
import static kd.mmc.mps.TestData.withRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mps.common.enums.ManualDetailStatusEnum;

class PermissionAndPageCheckTest {
    private static final String APP = "mps";
    private static final String FORM = "mps_scheduleworkbench";
    private FormView workbench;

    @BeforeEach
    void setUp() {
        ORM.reset();
        // User 7 is the one granted below; later switching to user 8 shows that grants are per
        // user.
        RequestContext.get().setCurrUserId(7L);
        workbench = new FormView(FORM, null);
        // The adjustpage check reads this parameter id, so only manual records saved under 55
        // count as unsaved.
        workbench.getPageCache().put("computparamid", "55");
    }

    @Test
    void sharedGrantsAndUnknownKeys() {
        assertEquals("当前账号无\"投放\"权限，请联系管理处理。", SchedulePlanHelper.checkPremission("dropset", FORM, APP));
        // A single grant covers both the drop and dropset keys, which share the same operation
        // right.
        PermissionServiceHelper.grant(7L, APP, FORM, "4V61D=RW+4/O");
        assertEquals("", SchedulePlanHelper.checkPremission("drop", FORM, APP));
        assertEquals("", SchedulePlanHelper.checkPremission("dropset", FORM, APP));
        RequestContext.get().setCurrUserId(8L);
        assertEquals("当前账号无\"投放\"权限，请联系管理处理。", SchedulePlanHelper.checkPremission("drop", FORM, APP));
        // A key with no permission mapping returns an empty string, meaning it is allowed.
        assertEquals("", SchedulePlanHelper.checkPremission("refresh", FORM, APP));
    }

    /**
     * Every page has the workbench as its parent, which is how the adjustpage check reaches the
     * workbench's computparamid.
     */
    private FormView page(String formId) {
        return new FormView(formId, workbench);
    }

    /**
     * fieldValues alternates field names and values, so it needs an even length; each pair is set
     * on the new row.
     */
    private static DynamicObject addRow(FormView view, String entryKey, Object... fieldValues) {
        DynamicObject row = view.getModel().getEntryEntity(entryKey).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    @Test
    void unsavedDataFollowsEachPagesRule() {
        FormView page1 = page("mps_schedulepage1");
        // page1 looks only at the header ischange flag.
        assertFalse(SchedulePlanHelper.checkUnSaveData(page1, "page1"));
        page1.getModel().getDataEntity().set("ischange", true);
        assertTrue(SchedulePlanHelper.checkUnSaveData(page1, "page1"));

        FormView page2 = page("mps_schedulepage2");
        addRow(page2, "entryentity", "dataid", 5L);
        // On page2 a row with a nonzero dataid counts as saved, and a row with dataid 0 counts as
        // new and unsaved.
        assertFalse(SchedulePlanHelper.checkUnSaveData(page2, "page2"));
        DynamicObject added = addRow(page2, "entryentity", "dataid", 0L);
        assertTrue(SchedulePlanHelper.checkUnSaveData(page2, "page2"));
        // page3 ignores new rows and reports only rows with ismodif set.
        assertFalse(SchedulePlanHelper.checkUnSaveData(page2, "page3"));
        added.set("ismodif", true);
        assertTrue(SchedulePlanHelper.checkUnSaveData(page2, "page3"));

        FormView page4 = page("mps_schedulepage4");
        DynamicObject order = addRow(page4, "orderentry", "dataid", 5L);
        // page4 checks ismodify on orderentry rows, and page5 checks ismodify on entryentity rows;
        // an unknown page key such as page9 reports nothing.
        assertFalse(SchedulePlanHelper.checkUnSaveData(page4, "page4"));
        order.set("ismodify", true);
        assertTrue(SchedulePlanHelper.checkUnSaveData(page4, "page4"));

        FormView page5 = page("mps_schedulepage5");
        DynamicObject split = addRow(page5, "entryentity", "dataid", 5L);
        assertFalse(SchedulePlanHelper.checkUnSaveData(page5, "page5"));
        split.set("ismodify", true);
        assertTrue(SchedulePlanHelper.checkUnSaveData(page5, "page5"));
        assertFalse(SchedulePlanHelper.checkUnSaveData(page5, "page9"));

        FormView adjust = page("mps_schedulepage2");
        save(withRow(record("mps_scheduleplan_manual", "paramid", 56L), "entryentity", "rowstatus",
                ManualDetailStatusEnum.UPDATE.getValue()));
        // A manual record with an UPDATE row under parameter 56 is not counted; the record saved
        // under 55 is.
        assertFalse(SchedulePlanHelper.checkUnSaveData(adjust, "adjustpage"));
        save(withRow(record("mps_scheduleplan_manual", "paramid", 55L), "entryentity", "rowstatus",
                ManualDetailStatusEnum.UPDATE.getValue()));
        assertTrue(SchedulePlanHelper.checkUnSaveData(adjust, "adjustpage"));
    }

    @Test
    void selectedRowsAndAssignedQuantitiesAreChecked() {
        FormView split = page("mps_schedulepage5");
        // Rows 0 and 1 share dataid 1 and so belong to the same order of 70; row 2 belongs to
        // order 2.
        addRow(split, "entryentity", "dataid", 1L, "assaginedqty", new BigDecimal("30"), "locknum",
                new BigDecimal("40"), "orderqty", new BigDecimal("70"));
        addRow(split, "entryentity", "dataid", 1L, "assaginedqty", new BigDecimal("50"), "orderqty",
                new BigDecimal("70"), "ismodify", true);
        addRow(split, "entryentity", "dataid", 2L, "assaginedqty", new BigDecimal("50"), "orderqty",
                new BigDecimal("70"));
        DynamicObjectCollection rows = split.getModel().getEntryEntity("entryentity");
        // Selecting row 1, which has ismodify set, passes; selecting only unmodified rows fails;
        // an empty selection passes.
        assertTrue(SchedulePlanHelper.checkCollectionModify(rows, new int[] {1}));
        assertFalse(SchedulePlanHelper.checkCollectionModify(rows, new int[] {0, 2}));
        assertTrue(SchedulePlanHelper.checkCollectionModify(rows, new int[0]));

        // Row 0 assigns 30 against a lock of 40, so the lock rule fails first.
        assertEquals("分配数量不能小于锁定数量。", SchedulePlanHelper.judgeUnScheduledqty(rows, 0));
        rows.get(0).set("locknum", BigDecimal.ZERO);
        // With the lock cleared, rows of order 1 assign 30 + 50 = 80, which is more than 70; row 2
        // alone assigns 50 of 70 and passes.
        assertEquals("对应待排订单的分配数量总和不能超过订单数量。", SchedulePlanHelper.judgeUnScheduledqty(rows, 0));
        assertEquals("", SchedulePlanHelper.judgeUnScheduledqty(rows, 2));
        rows.get(1).set("assaginedqty", new BigDecimal("40"));
        // 30 + 40 = 70 equals the order quantity, which is allowed.
        assertEquals("", SchedulePlanHelper.judgeUnScheduledqty(rows, 0));
    }
}
