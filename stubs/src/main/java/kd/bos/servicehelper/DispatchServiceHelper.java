// Stand-in for the host's calls into other apps' services. It answers the manufacturing app's calendar service
// (ICalendarService.getCalendarData) for stored production lines, Monday to Friday type "1", weekends type "2".
package kd.bos.servicehelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.ORM;

public class DispatchServiceHelper {
    private static final String PRODUCTION_LINE = "mpdm_productionline";

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        if (!"ICalendarService".equals(serviceName) || !"getCalendarData".equals(methodName)) {
            throw new UnsupportedOperationException("No stand-in for " + appId + "." + serviceName + "." + methodName);
        }
        // params: line id, then three filters of the service, then the first and last day
        JSONObject result = new JSONObject();
        Long lineId = (Long) params[0];
        if (ORM.find(PRODUCTION_LINE, lineId) == null) {
            result.put("issuccessful", false);
            result.put("msg", "production line " + lineId + " has no calendar");
            return result;
        }
        JSONObject days = new JSONObject(true);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        day.setTime((Date) params[4]);
        String last = format.format((Date) params[5]);
        while (format.format(day.getTime()).compareTo(last) <= 0) {
            int weekDay = day.get(Calendar.DAY_OF_WEEK);
            days.put(format.format(day.getTime()), weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY ? "2" : "1");
            day.add(Calendar.DATE, 1);
        }
        JSONObject data = new JSONObject();
        data.put("workdateentry", days);
        JSONArray dataArray = new JSONArray();
        dataArray.add(data);
        result.put("issuccessful", true);
        result.put("data", dataArray);
        return result;
    }
}
