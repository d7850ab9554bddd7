/*
 * Asks the platform whether a user may add, modify, enable or disable code rules.
 */
package kd.bos.coderule.util;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermUtil {

    /**
     * Every check is made against this entity; the four methods differ only in the permission item
     * they pass.
     */
    private static final String ENTITY_CODERULE = "bos_coderule";

    /**
     * Saving checks the "new" permission item, while validateForUpdate checks "modify".
     */
    public static boolean validateForSave(long userId) {
        return PermissionServiceHelper.checkPermission(userId, ENTITY_CODERULE, "new");
    }

    public static boolean validateForUpdate(long userId) {
        return PermissionServiceHelper.checkPermission(userId, ENTITY_CODERULE, "modify");
    }

    public static boolean validateForEnable(long userId) {
        return PermissionServiceHelper.checkPermission(userId, ENTITY_CODERULE, "enable");
    }

    public static boolean validateForDisable(long userId) {
        return PermissionServiceHelper.checkPermission(userId, ENTITY_CODERULE, "disable");
    }
}
