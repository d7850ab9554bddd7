/*
 * Stand-in for the platform's logger: writes each line to the console's error stream.
 */
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message) {
        System.err.println("[INFO] " + name + " " + message);
    }

    public void error(String message, Throwable e) {
        System.err.println("[ERROR] " + name + " " + message + " " + e);
    }
}
