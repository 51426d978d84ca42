/*
 * A single callback that takes an event name and its JSON payload as text.
 */
package unnamed;

/** The page's end of the widget's events; the host implements it and registers it with ServiceLocator. */
public interface EventDispatcher {
    void dispatch(String event, String json);
}
