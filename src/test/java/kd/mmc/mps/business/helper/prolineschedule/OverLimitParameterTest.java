package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.id;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** Runs in a JVM of its own, so the parameter is first read here: for an org without it, then for one with it. */
class OverLimitParameterTest {
    @Test
    void increaseBeyondTheOrderPassesWhenTheOrgsParameterAllowsIt() {
        JudgeOverOrderQtyTest.seedOrderWithTwoLines();
        assertNotNull(JudgeOverOrderQtyTest.judge(JudgeOverOrderQtyTest.planOnA, "30", "38"));
        JudgeOverOrderQtyTest.seedOrderWithTwoLines();
        SystemParamServiceHelper.setAppParameter(new AppParam("2XSPP0ASE8UG", id(JudgeOverOrderQtyTest.org)),
                "allowscheduleqtyoverlimit", true);
        assertNull(JudgeOverOrderQtyTest.judge(JudgeOverOrderQtyTest.planOnA, "30", "38"));
    }
}
