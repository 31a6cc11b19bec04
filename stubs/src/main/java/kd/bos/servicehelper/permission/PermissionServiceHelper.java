// Stand-in for the host platform's PermissionServiceHelper: a user holds a permission item on a form of an app
// only when the host granted it.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {
    private static final Set<String> GRANTS = new HashSet<>();

    public static void grant(long userId, String appId, String entityNum, String permItemId) {
        GRANTS.add(key(userId, appId, entityNum, permItemId));
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return GRANTS.contains(key(userId, appId, entityNum, permItemId));
    }

    private static String key(long userId, String appId, String entityNum, String permItemId) {
        return userId + "|" + appId + "|" + entityNum + "|" + permItemId;
    }
}
