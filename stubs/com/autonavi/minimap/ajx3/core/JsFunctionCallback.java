// Stand-in for a function that the page passed in; the widget calls it with a JSON string.
package com.autonavi.minimap.ajx3.core;

public interface JsFunctionCallback {
    void callback(String json);
}
