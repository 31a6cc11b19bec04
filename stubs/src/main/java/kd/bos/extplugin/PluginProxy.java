// Stand-in for the host platform's PluginProxy: calls the extensions the host registered for an extension point,
// or the default implementation when there are none.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> EXTENSIONS = new HashMap<>();
    private final List<T> services;

    private PluginProxy(List<T> services) {
        this.services = services;
    }

    public static synchronized void register(String extensionPoint, Object extension) {
        EXTENSIONS.computeIfAbsent(extensionPoint, k -> new ArrayList<>()).add(extension);
    }

    public static synchronized void unregisterAll(String extensionPoint) {
        EXTENSIONS.remove(extensionPoint);
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extensionPoint) {
        return create(defaultImpl, type, extensionPoint, null);
    }

    public static synchronized <T> PluginProxy<T> create(T defaultImpl, Class<T> type, String extensionPoint,
            Predicate<T> filter) {
        List<T> services = new ArrayList<>();
        for (Object extension : EXTENSIONS.getOrDefault(extensionPoint, new ArrayList<>())) {
            if (type.isInstance(extension) && (filter == null || filter.test(type.cast(extension)))) {
                services.add(type.cast(extension));
            }
        }
        if (services.isEmpty()) {
            services.add(defaultImpl);
        }
        return new PluginProxy<>(services);
    }

    /** Calls each service in turn and gives back their results. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T service : services) {
            results.add(call.apply(service));
        }
        return results;
    }
}
