/*
 * Stand-in for the platform's resource manager: no translations ship here, so every lookup
 * answers the given text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
