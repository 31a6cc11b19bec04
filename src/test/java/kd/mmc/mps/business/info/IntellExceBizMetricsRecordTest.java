/*
 * Tests IntellExceBizMetricsRecord, which times spans between recordStartTime and calQueryTime and
 * keeps their sum in queryTime. It also tests IntellExceBizMetricsHelper, which passes a record's
 * labels on to BizMetricsServiceHelper.
 */
package kd.mmc.mps.business.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;
import kd.mmc.mps.business.helper.IntellExceBizMetricsHelper;

class IntellExceBizMetricsRecordTest {
    @Test
    void twoTimedSpansAreSummedAndReportedToTheMetricsService() throws InterruptedException {
        IntellExceBizMetricsRecord record = new IntellExceBizMetricsRecord();
        record.setNumber("mps_intellexce");
        record.setEntity("mps_unscheduledorders");
        record.setIdcount("12");
        record.recordStartTime();
        // Sleeping only sets a lower bound on elapsed time, so the checks use >= rather than exact
        // values.
        Thread.sleep(30);
        record.calQueryTime();
        long firstSpan = record.getQueryTime();
        record.recordStartTime();
        Thread.sleep(30);
        // The second span adds to queryTime instead of replacing it, so the total is at least the
        // first span plus 30 ms.
        record.calQueryTime();
        assertTrue(firstSpan >= 30 && record.getQueryTime() >= firstSpan + 30, "cost " + record.getQueryTime());

        Map<String, String> labels = record.getLabels();
        // The cost label is the summed time as text, and idcount is reported under dataCount.
        assertEquals(String.valueOf(record.getQueryTime()), labels.get("cost"));
        assertEquals("12", labels.get("dataCount"));
        assertEquals("mps_intellexce", labels.get("number"));
        assertEquals("mps_unscheduledorders", labels.get("entity"));

        Date start = new Date();
        IntellExceBizMetricsHelper.bizMetrics("mps_intellexce", start, labels);
        List<Map<String, Object>> reports = BizMetricsServiceHelper.getReports();
        // The last report is the one just made; it is expected to carry the given start time, the
        // same labels and a value of 1.0.
        Map<String, Object> report = reports.get(reports.size() - 1);
        assertEquals("mps_intellexce", report.get("number"));
        assertEquals(start, report.get("startTime"));
        assertEquals(labels, report.get("labels"));
        assertEquals(1.0, report.get("value"));
    }
}
