/*
 * Stand-in for the platform's extension plug-in loader: makes the classes named, comma-separated,
 * in the system property of the given key.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;

public class PluginProxy<T> {

    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public static <T> PluginProxy<T> create(Object owner, Class<T> type, String key) {
        List<T> plugins = new ArrayList<>();
        for (String className : System.getProperty(key, "").split(",")) {
            if (className.isBlank()) {
                continue;
            }
            try {
                plugins.add(type.cast(Class.forName(className.trim()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make plug-in " + className, e);
            }
        }
        return new PluginProxy<>(plugins);
    }

    public List<T> getPlugins() {
        return plugins;
    }
}
