/*
 * Reports one run of a calculation, with a fixed count of 1.0, to the platform business-metrics
 * service under the given number, start date and labels.
 */
package kd.mmc.mps.business.helper;

import java.util.Date;
import java.util.Map;

import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class IntellExceBizMetricsHelper {
        private static final Log logger = LogFactory.getLog(IntellExceBizMetricsHelper.class);

        /**
         * 上报运算的规模数据
         */
        public static void bizMetrics(String number, Date execstartdate, Map<String, String> labels) {
         try {
         BizMetricsServiceHelper.bizMetrics(number, execstartdate, labels, 1.0);
         } catch (Exception e) {
         // Any exception from the metrics service is only logged here, so a reporting failure does
         // not reach the caller's calculation.
         logger.error("MRPBizMetrics Error", e);
         }
        }

}
