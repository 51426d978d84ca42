/*
 * A process-wide singleton that maps order ids to widgets in a plain HashMap. A put for an id
 * already present replaces the earlier widget, and get returns null for an unknown or removed id.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The open order widgets by order id. */
public class OrderWidgetRegistry {

    private static final OrderWidgetRegistry INSTANCE = new OrderWidgetRegistry();

    private final Map<String, BaseRouteWidget> widgets = new HashMap<String, BaseRouteWidget>();

    public static OrderWidgetRegistry getInstance() {
        return INSTANCE;
    }

    public void put(String orderId, BaseRouteWidget widget) {
        widgets.put(orderId, widget);
    }

    public BaseRouteWidget get(String orderId) {
        return widgets.get(orderId);
    }

    public void remove(String orderId) {
        widgets.remove(orderId);
    }
}
