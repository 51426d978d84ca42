// Stand-in for an AMap route search result that this widget does not read.
package com.amap.api.services.route;

/**
 * Empty, unlike the SDK's result, which holds paths.
 */
public class BusRouteResult {
}
