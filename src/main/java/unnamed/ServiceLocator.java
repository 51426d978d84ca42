/*
 * A static map from a class to the one instance registered for it. A later register replaces the
 * earlier instance, and getService returns null for a type never registered, since Class.cast
 * passes null through.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Hands out what the host registered for each type. */
public class ServiceLocator {

    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
