// Stand-in for the host platform's CodeRuleServiceHelper: running numbers per entity, unique for the JVM.
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, Integer> LAST_NUMBERS = new HashMap<>();

    /**
     * Ignores dataEntity and orgId, which the platform's code rules use to build numbers.
     */
    public static synchronized String getNumber(String entityName, DynamicObject dataEntity, String orgId) {
        int number = LAST_NUMBERS.merge(entityName, 1, Integer::sum);
        return String.format("%s-%06d", entityName.toUpperCase(), number);
    }

    public static String[] getBatchNumber(String entityName, DynamicObject dataEntity, String orgId, int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = getNumber(entityName, dataEntity, orgId);
        }
        return numbers;
    }
}
