// Stand-in for the page host's context, which the host hands to the widget.
package com.autonavi.minimap.ajx3.context;

import android.content.Context;

public interface IAjxContext {
    Context getNativeContext();
}
