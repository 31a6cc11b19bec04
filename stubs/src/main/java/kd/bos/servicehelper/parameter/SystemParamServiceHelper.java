// Stand-in for the host platform's SystemParamServiceHelper: app and bill parameters as the host set them.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    private static final Map<AppParam, Map<String, Object>> APP_PARAMETERS = new HashMap<>();
    private static final Map<String, Object> BILL_PARAMETERS = new HashMap<>();

    public static void setAppParameter(AppParam appParam, String key, Object value) {
        APP_PARAMETERS.computeIfAbsent(appParam, k -> new HashMap<>()).put(key, value);
    }

    public static void setBillParameter(String entityName, String key, Object value) {
        BILL_PARAMETERS.put(entityName + "." + key, value);
    }

    /** The app's parameters for the organisation; empty when none are set. */
    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        return new HashMap<>(APP_PARAMETERS.getOrDefault(appParam, new HashMap<>()));
    }

    /** The bill parameter's value; null when it is not set. */
    public static Object getBillParameter(String entityName, String key) {
        return BILL_PARAMETERS.get(entityName + "." + key);
    }
}
