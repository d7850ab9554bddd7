/*
 * Stand-in for the platform's permission check: it answers from the grants that the run sets,
 * and denies everything else.
 */
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {

    private static final Set<String> GRANTS = new HashSet<>();

    public static void grant(long userId, String entityNumber, String permItem) {
        GRANTS.add(userId + "/" + entityNumber + "/" + permItem);
    }

    public static boolean checkPermission(long userId, String entityNumber, String permItem) {
        return GRANTS.contains(userId + "/" + entityNumber + "/" + permItem);
    }
}
