// Stand-in for the base data app's business-metrics service: keeps and logs each report.
package kd.bos.ext.bd.metrics;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class BizMetricsServiceHelper {
    private static final Logger LOGGER = Logger.getLogger(BizMetricsServiceHelper.class.getName());
    private static final List<Map<String, Object>> REPORTS = new ArrayList<>();

    public static void bizMetrics(String number, Date startTime, Map<String, String> labels, double value) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("number", number);
        report.put("startTime", startTime);
        report.put("labels", labels);
        report.put("value", value);
        REPORTS.add(report);
        LOGGER.info("metrics " + report);
    }

    /** The reports kept so far, oldest first. */
    public static List<Map<String, Object>> getReports() {
        return REPORTS;
    }
}
