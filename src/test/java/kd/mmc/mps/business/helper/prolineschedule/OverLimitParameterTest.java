package kd.mmc.mps.business.helper.prolineschedule;

import static kd.mmc.mps.TestData.id;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/** Runs in a JVM of its own, so the parameter is first read here, after it is set. */
class OverLimitParameterTest {
    @Test
    void increaseBeyondTheOrderPassesWhenTheParameterAllowsIt() {
        JudgeOverOrderQtyTest.seedOrderWithTwoLines();
        SystemParamServiceHelper.setAppParameter(new AppParam("2XSPP0ASE8UG", id(JudgeOverOrderQtyTest.org)),
                "allowscheduleqtyoverlimit", true);
        assertNull(JudgeOverOrderQtyTest.judge(JudgeOverOrderQtyTest.planOnA, "30", "38"));
    }
}
