/*
 * Tests how SchedulePlanHelper and ManualScheduleHelper find a schedule page's planning parameter
 * set and its changed manual schedule records, and also covers error text and a bill parameter.
 * setUp saves an organisation and a parameter set. It then builds a workbench view whose page
 * cache holds the set's id under "computparamid", and a schedule page whose parent is that
 * workbench.
 */
package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.date;
import static kd.mmc.mps.TestData.id;
import static kd.mmc.mps.TestData.record;
import static kd.mmc.mps.TestData.save;
import static kd.mmc.mps.TestData.withRow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.mmc.mps.common.enums.ManualDetailStatusEnum;
import kd.mmc.mps.common.enums.ScheduleDateValidateTypeEnum;

class WorkspaceHelperTest {
    private DynamicObject org;
    private long paramId;
    private FormView page;

    @BeforeEach
    void setUp() {
        ORM.reset();
        org = save("bos_org", "name", "一厂");
        paramId = id(save("mps_proplanparamset", "produceorg", org, "proplandate", date("2024-03-05"), "plandays", 7));
        FormView workbench = new FormView("mps_scheduleworkbench", null);
        workbench.getPageCache().put("computparamid", String.valueOf(paramId));
        // The page itself has no cache entry, so getWordSpaceParamId is expected to reach the id
        // through the parent workbench.
        page = new FormView("mps_schedulepage2", workbench);
    }

    /**
     * Saves a manual schedule record with a single entry carrying the given rowstatus, and returns
     * the record's id.
     */
    private static long tempRecord(long paramId, String rowStatus) {
        return id(save(withRow(record("mps_scheduleplan_manual", "paramid", paramId), "entryentity", "rowstatus", rowStatus)));
    }

    @Test
    void workspaceParameterAndItsTempDataAreFoundFromTheView() {
        assertEquals(paramId, SchedulePlanHelper.getWordSpaceParamId(page));
        assertEquals(date("2024-03-05"), SchedulePlanHelper.queryComputeParam(paramId).getDate("proplandate"));
        assertEquals(id(org), SchedulePlanHelper.queryComputeParam(paramId).getLong("produceorg.id"));
        // getOrgId gives the producing organisation of the set as a string.
        assertEquals(String.valueOf(id(org)), ManualScheduleHelper.getOrgId(page));

        long inserted = tempRecord(paramId, ManualDetailStatusEnum.INSERT.getValue());
        long updated = tempRecord(paramId, ManualDetailStatusEnum.UPDATE.getValue());
        long deleted = tempRecord(paramId, ManualDetailStatusEnum.DELETE.getValue());
        // A blank status and a record of another parameter set are both expected to be left out of
        // the filter's result.
        tempRecord(paramId, "");
        tempRecord(paramId + 1, ManualDetailStatusEnum.UPDATE.getValue());
        List<Object> changed = QueryServiceHelper.queryPrimaryKeys("mps_scheduleplan_manual",
                ManualScheduleHelper.getTempDataFilter(page).toArray(), null, -1);
        // Only the insert, update and delete records of this set match, in the order saved, and
        // getTempDataId gives the first of them.
        assertEquals(Arrays.asList(inserted, updated, deleted), changed);
        assertEquals(inserted, ManualScheduleHelper.getTempDataId(paramId));
    }

    @Test
    void helperBranches() {
        // A workbench whose cache lacks a parameter id gives 0, and getTempDataId also gives 0
        // when the set has no such record.
        assertEquals(0L, SchedulePlanHelper.getWordSpaceParamId(new FormView("mps_schedulepage2",
                new FormView("mps_scheduleworkbench", null))));
        assertEquals(0L, ManualScheduleHelper.getTempDataId(paramId));

        OperationResult result = new OperationResult();
        result.getAllErrorOrValidateInfo().add(() -> "第1行数量为空。");
        result.getAllErrorOrValidateInfo().add(() -> "第2行产线为空。");
        // Error texts are joined with no separator; once setMessage is called, that message is put
        // in front.
        assertEquals("第1行数量为空。第2行产线为空。", SchedulePlanHelper.getErrDetail(result));
        result.setMessage("保存失败：");
        assertTrue(SchedulePlanHelper.getErrDetail(result).startsWith("保存失败：第1行"));

        // With no saved bill parameter the force type is the default; once mps_schedulplan_s holds
        // "B", that value is read.
        assertEquals(ScheduleDateValidateTypeEnum.FORCE.getValue(), SchedulePlanHelper.getScheduleDateValidateType());
        SystemParamServiceHelper.setBillParameter("mps_schedulplan_s", "scheduledatevalidatetype", "B");
        assertEquals("B", SchedulePlanHelper.getScheduleDateValidateType());
    }
}
