/*
 * Parses one order's JSON key into public fields that the subclass reads, builds the overlay
 * margins from it, and registers the widget under its order id in the shared registry. All parsing
 * happens once, in the constructor. After that, state changes arrive through the abstract hooks a
 * subclass implements. The one exception is onOrderStateChanged, which here only records the
 * status. A key that is not valid JSON is logged and parsed as an empty object, so every field
 * takes its default instead of construction failing.
 */
package unnamed;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteOverlayOptions;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map widget that a page's host creates for one order. The key carries the order's opening
 * parameters as a JSON object: orderId, orderType, orderStatus, startPoint, endPoint and wayPoints
 * (points as {"lat","lon"}), orderExtra, marginLeft, marginTop, marginRight, marginBottom,
 * waitStartTime, displayMode and serviceType.
 */
public abstract class BaseRouteWidget {

    public IAjxContext ajxContext;
    public Context androidContext;
    public AMap aMap;
    public RouteOverlayOptions overlayOptions;
    public OrderProperty orderProperty;
    public LatLng initStartPoint;
    public LatLng initEndPoint;
    /**
     * Filled in the key's order. An array entry that is not an object becomes a null entry,
     * because optJSONObject gives null for it.
     */
    public List<LatLng> wayPoints = new ArrayList<LatLng>();
    public String orderExtra;
    public int orderStatus;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public long initWaitStartTime = -1;
    public int displayMode;
    public int serviceType;

    public BaseRouteWidget(IAjxContext context, AMap amap, boolean taxi, String key) {
        ajxContext = context;
        androidContext = context.getNativeContext();
        aMap = amap;
        JSONObject o;
        // On bad JSON the widget still builds, with order id "", type and status 0, null points
        // and zero margins.
        try {
            o = new JSONObject(key);
        } catch (JSONException e) {
            ExceptionLogger.log(e);
            o = new JSONObject();
        }
        // A missing orderType gives 0 and a missing orderId gives "", and that empty id is still
        // what gets registered.
        orderProperty = new OrderProperty(o.optInt("orderType"), o.optString("orderId"));
        // A missing or non-object point leaves the field null rather than throwing.
        initStartPoint = toLatLng(o.optJSONObject("startPoint"));
        initEndPoint = toLatLng(o.optJSONObject("endPoint"));
        JSONArray points = o.optJSONArray("wayPoints");
        // The null check sits in the loop condition, so a missing wayPoints array simply adds
        // nothing.
        for (int i = 0; points != null && i < points.length(); i++) {
            wayPoints.add(toLatLng(points.optJSONObject(i)));
        }
        orderExtra = o.optString("orderExtra");
        orderStatus = o.optInt("orderStatus");
        marginLeft = o.optInt("marginLeft");
        marginTop = o.optInt("marginTop");
        marginRight = o.optInt("marginRight");
        marginBottom = o.optInt("marginBottom");
        initWaitStartTime = o.optLong("waitStartTime", -1);
        displayMode = o.optInt("displayMode");
        serviceType = o.optInt("serviceType");
        // The margins are passed as left, top, right, bottom. Setting them after all the fields
        // are parsed means the key's values are used.
        overlayOptions = new RouteOverlayOptions().margin(marginLeft, marginTop, marginRight, marginBottom);
        // Registering last uses the id just parsed. The registry is a plain map, so a second
        // widget with the same id replaces the first one there.
        OrderWidgetRegistry.getInstance().put(getOrderId(), this);
    }

    private static LatLng toLatLng(JSONObject point) {
        // A point object that lacks lat or lon gets NaN for that coordinate, which is org.json's
        // optDouble default.
        return point == null ? null : new LatLng(point.optDouble("lat"), point.optDouble("lon"));
    }

    public String getOrderId() {
        return orderProperty.getOrderId();
    }

    /**
     * Only stores the new status. Nothing is checked or sent here.
     */
    public void onOrderStateChanged(int status) {
        orderStatus = status;
    }

    public abstract void onComplete();

    public abstract void onPriceUpdate(String priceStr, double priceNum);

    public abstract void reportWaitStart(long startTime);

    public abstract void updateOrderPoints(String orderId, String points);

    public abstract void planRoute();

    public abstract void clearRouteOverlay();

    public abstract void adjustCameraMargins(int left, int top, int right, int bottom);

    public abstract void setAutoZoomInterval(int seconds);

    public abstract void setStartMarkerVisible(boolean visible);

    public abstract void setCarMarkerVisible(boolean visible);

    public abstract void setCarMarkerVisible2(boolean visible);

    public abstract void setStateCallback(JsFunctionCallback stateCallback);

    public abstract void clearStateCallback();

    public abstract void addCallback(int tag, JsFunctionCallback callback);

    public abstract void destroy(String type);

    public abstract void setTaxiClickCallback(JsFunctionCallback callback);

    public abstract void setTaxiInfo(String json);

    public abstract void setTaxiListener(JsFunctionCallback callback);

    public abstract void setTaxiPosition(LatLng latLng);

    public abstract void setTaxiRoute(List<LatLng> list, JSONObject jsonObject, boolean b, String s);

    public abstract void setTaxiDetail(String s, JsFunctionCallback callback);

    public abstract void setTaxiStatus(String s);

    public abstract void setTaxiHint(String s);

    public abstract void setTaxiReady(JsFunctionCallback callback);
}
