/*
 * Drives a passenger-side ride-order map view. It passes order points and state to a
 * PassengerRouteManager, draws its own driving route before the trip starts, and shows a tip
 * bubble over the car marker. onOrderStateChanged maps numeric order statuses to an actionState
 * from 0 to 4, which is copied into the route manager and announced through EventDispatcher. The
 * same statuses also set an OrderStage, which chooses the tip text. Tip redraws requested inside
 * the class go through refreshTip, which merges them into one main-looper message handled by
 * updateTipText. After destroy the route manager is null, and the methods that check for null
 * return early.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.sctx.AMapPrivacyStatusListener;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.PassengerRouteManager;
import com.amap.sctx.SCTXTestConfig;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;
import com.bailongma.global.AMapAppGlobal;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderRouteWidget extends BaseRouteWidget {

    /**
     * Single message code. refreshTip, the TO_CAR self-reschedule and destroy all use it, so
     * removing it cancels every pending tip update.
     */
    private static final int HANDLER_UPDATE_TIP = 0;

    /**
     * Runs on the looper given at construction, the main looper here, so tip views are touched on
     * the UI thread. The weak reference keeps queued messages from holding the widget alive. Every
     * message redraws the tip, whatever its what value.
     */
    public static class WeakHandler extends Handler {

        public WeakReference<OrderRouteWidget> widgetRef;

        public WeakHandler(OrderRouteWidget orderRouteWidget, Looper looper) {
            super(looper);
            widgetRef = new WeakReference<OrderRouteWidget>(orderRouteWidget);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the widget has been collected; the message is then dropped.
            final OrderRouteWidget widget = widgetRef.get();
            if (widget != null) {
                widget.updateTipText();
            }
        }

    }
    /**
     * Pickup point. It is set by setOrderInfo or updateOrderPoints, used as the route origin and
     * as the camera centre at zoom 16.
     */
    public LatLng startPoint = null;

    public LatLng endPoint = null;

    /**
     * Non-null once a planned drive route is on the map. planRoute and the search listener refuse
     * to add a second one until clearRouteOverlay resets it.
     */
    public DriveRouteOverlay routeOverlay;

    public RouteSearch routeSearch;

    /**
     * True only while a planRoute search is outstanding. A result that arrives after
     * clearRouteOverlay sets it false is ignored.
     */
    public boolean routeSearching;

    /**
     * Wait start in milliseconds, with -1 meaning unknown. Only the first reportWaitStart call
     * sets it.
     */
    public long waitStartTime = -1;

    public enum OrderStage {
        WAIT_CAR, TO_CAR, IN_CAR
    }

    /**
     * Chooses the tip layout in updateTipText. setOrderStage changes it, and onOrderStateChanged
     * calls setOrderStage.
     */
    public OrderStage orderStage = OrderStage.WAIT_CAR;

    public LinearLayout tipLayout;
    public TextView priceTextView;
    public View priceLayout;
    public TextView timeInfoView;
    public TextView distanceTextView;
    public TextView tipTextView;
    public LinearLayout tipContentLayout;
    public View statusContainer;
    public View taxiView;
    public View dividerView;

    /**
     * Zero means no price: the IN_CAR tip then shows "--" and hides the price row.
     */
    public double priceValue;

    /**
     * Duration and distance come from the route manager's status callback and are formatted in
     * updateTipText.
     */
    public long durationSeconds;

    public float distanceMeters;

    /**
     * Callbacks grouped by tag. Tag 1 receives getStatusText JSON when an info window is clicked.
     */
    public Map<Integer, List<JsFunctionCallback>> callbacks = new HashMap<Integer, List<JsFunctionCallback>>();

    /**
     * 0 means no order action yet; onPickup, notifyWaiting, startService and onComplete set it to
     * 1, 2, 3 and 4 and pass the same number to routeManager.setOrderState.
     */
    public int actionState = 0;

    public WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    public JsFunctionCallback stateCallback;

    public PassengerRouteManager routeManager;
    /**
     * Last status handled by onOrderStateChanged, starting at 0. A repeat of the same status is
     * ignored.
     */
    public int orderStatusCode;

    public OrderRouteWidget(IAjxContext context, AMap amap, String key) {
        super(context, amap, false, key);
        // initViews runs before the manager is built, so overlayOptions already carries the
        // info-window adapter when it is passed in.
        initViews();
        if (!"publish".equals(AppBuildInfo.getBuildType())) {
            SCTXTestConfig.setTestEnable(true, 1);
        }
        routeManager = new PassengerRouteManager(androidContext, aMap, overlayOptions,
                new AMapPrivacyStatusListener() {
                    @Override
                    public void privacyStatusCallback(boolean b) {
                    }
                });
        routeManager.setViewMode(0);
        // setOrderInfo calls sendOrderCreate, which uses routeManager, so the manager must exist
        // first. orderProperty and the initial points are read from the base class.
        setOrderInfo(orderProperty, initStartPoint, initEndPoint);
        // orderStatusCode starts at 0, so a base orderStatus of 0 returns early and triggers no
        // action.
        onOrderStateChanged(orderStatus);

        adjustCameraMargins(marginLeft, marginTop, marginRight, marginBottom);

        if (initWaitStartTime != -1) {
            // -1 means no wait start was supplied.
            reportWaitStart(initWaitStartTime);
        }

        routeManager.setPassengerOverlayRouteCallback(new PassengerRouteManager.PassengerRouteCallback() {
            @Override
            public void onRouteStatusChange(int i, float v, long l, float meters, long seconds) {
                // The last two callback values are stored as distance and duration. The tip is
                // then queued for redraw rather than updated inline.
                distanceMeters = meters;
                durationSeconds = seconds;
                refreshTip();
            }

            @Override
            public void onDriverPositionChange(LatLng latLng) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Errors are reported only while a JS state callback is registered. Codes other
                // than 1014, 1015 and 1016 are dropped.
                if (stateCallback == null) {
                    return;
                }
                if (errorCode == 1014) {
                    // For 1014 the JSON is {"type":1014,"BeginPoint":{"lat":…,"lon":…}}, using the
                    // manager's current start point. If a put fails, the partial object is still
                    // sent.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", errorCode);
                        JSONObject beginPoint = new JSONObject();
                        beginPoint.put("lat", routeManager.getStartPoint().latitude);
                        beginPoint.put("lon", routeManager.getStartPoint().longitude);
                        jsonObject.put("BeginPoint", beginPoint);
                    } catch (JSONException e) {
                        ExceptionLogger.log(e);
                    }
                    stateCallback.callback(jsonObject.toString());
                }else if (errorCode == 1015) {
                    // Same shape for 1015, but with an "EndPoint" taken from the manager's end
                    // point.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", errorCode);
                        JSONObject endObj = new JSONObject();
                        endObj.put("lat", routeManager.getEndPoint().latitude);
                        endObj.put("lon", routeManager.getEndPoint().longitude);
                        jsonObject.put("EndPoint", endObj);
                    } catch (JSONException e) {
                        ExceptionLogger.log(e);
                    }
                    stateCallback.callback(jsonObject.toString());
                }else if(errorCode == 1016){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", errorCode);
                    } catch (JSONException e) {
                        ExceptionLogger.log(e);
                    }
                    stateCallback.callback(jsonObject.toString());
                }
            }
        });

        // All three markers ignore taps. The car is drawn at z-index 200, above the start and end
        // markers at 1.
        routeManager.getCarMarker().setClickable(false);
        routeManager.getStartPointMarker().setClickable(false);
        routeManager.getEndPointMarker().setClickable(false);
        routeManager.getStartPointMarker().setZIndex(1);
        routeManager.getEndPointMarker().setZIndex(1);
        routeManager.getCarMarker().setZIndex(200);
    }

    /**
     * Replaces both points and the property, then sends the whole order to the dispatcher and the
     * manager again.
     */
    public void setOrderInfo(OrderProperty property, LatLng start, LatLng end) {
        startPoint = start;
        endPoint = end;
        orderProperty = property;
        sendOrderCreate();
    }

    /**
     * Two separate try blocks: a dispatch failure is logged, and the manager still receives the
     * order property.
     */
    public void sendOrderCreate() {
        try {
            JSONObject orderObj = new JSONObject();
            orderObj.put("orderId", getOrderId());
            orderObj.put("action", "onOrderCreate");
            orderObj.put("orderState", orderProperty.getOrderType() + "");
            ServiceLocator.getService(EventDispatcher.class).dispatch("sdkSetOrderState", orderObj.toString());
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        try {
            routeManager.setOrderProperty(orderProperty, startPoint, endPoint, wayPoints, orderExtra);
            // Before any order action (actionState 0) in displayMode 3, the camera centres on the
            // pickup point at zoom 16 instead of framing a route.
            if (actionState == 0 && displayMode == 3) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 16f));
            }
        } catch (AMapException e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Marks the trip as in progress (state 3). The event goes to the dispatcher before the
     * manager's state changes.
     */
    public void startService() {
        if (routeManager == null) {
            return;
        }
        actionState = 3;
        try {
            JSONObject orderObj = new JSONObject();
            orderObj.put("orderId", getOrderId());
            orderObj.put("action", "onStartService");
            orderObj.put("orderState", orderProperty.getOrderType() + "");
            ServiceLocator.getService(EventDispatcher.class).dispatch("sdkSetOrderState", orderObj.toString());
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        routeManager.setOrderState(3);
    }

    @Override
    public void onComplete() {
        if (routeManager == null) {
            return;
        }
        // State 4. After notifying the manager, the widget is removed from OrderWidgetRegistry
        // under its order id.
        actionState = 4;
        try {
            JSONObject orderObj = new JSONObject();
            orderObj.put("orderId", getOrderId());
            orderObj.put("action", "onComplete");
            orderObj.put("orderState", orderProperty.getOrderType() + "");
            ServiceLocator.getService(EventDispatcher.class).dispatch("sdkSetOrderState", orderObj.toString());
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        routeManager.setOrderState(4);
        OrderWidgetRegistry.getInstance().remove(getOrderId());
    }

    @Override
    public void onPriceUpdate(String priceStr, double priceNum) {
        priceValue = priceNum;
        refreshTip();
        try {
            JSONObject orderObj = new JSONObject();
            orderObj.put("actionCode", "111110012");
            ServiceLocator.getService(EventDispatcher.class).dispatch("sctxModule", orderObj.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void setStartMarkerVisible(boolean visible) {
        // Despite the method name, this toggles the manager's car marker.
        if (routeManager != null && routeManager.getCarMarker() != null) {
            routeManager.getCarMarker().setVisible(visible);
        }
    }

    @Override
    public void setCarMarkerVisible(boolean visible) {
        // This toggles the manager's end-point marker.
        if (routeManager != null && routeManager.getEndPointMarker() != null) {
            routeManager.getEndPointMarker().setVisible(visible);
        }
    }

    @Override
    public void setCarMarkerVisible2(boolean visible) {
        // This toggles the manager's start-point marker.
        if (routeManager != null && routeManager.getStartPointMarker() != null) {
            routeManager.getStartPointMarker().setVisible(visible);
        }
    }

    @Override
    public void clearStateCallback() {
        stateCallback = null;
    }

    /**
     * The taxi setters from here on, and setTaxiReady, do nothing in this widget.
     */
    @Override
    public void setTaxiClickCallback(JsFunctionCallback callback) {

    }

    @Override
    public void setTaxiInfo(String json) {

    }

    @Override
    public void setTaxiListener(JsFunctionCallback callback) {

    }

    @Override
    public void setTaxiPosition(LatLng latLng) {

    }

    @Override
    public void setTaxiRoute(List<LatLng> list, JSONObject jsonObject, boolean b, String s) {

    }

    @Override
    public void setTaxiDetail(String s, JsFunctionCallback callback) {

    }

    @Override
    public void setTaxiStatus(String s) {

    }

    @Override
    public void setTaxiHint(String s) {

    }

    /**
     * State 2. It follows the same dispatch-then-setOrderState pattern as the other action
     * methods.
     */
    public void notifyWaiting() {
        if (routeManager == null) {
            return;
        }
        actionState = 2;
        try {
            JSONObject orderObj = new JSONObject();
            orderObj.put("orderId", getOrderId());
            orderObj.put("action", "onWaiting");
            orderObj.put("orderState", orderProperty.getOrderType() + "");
            ServiceLocator.getService(EventDispatcher.class).dispatch("sdkSetOrderState", orderObj.toString());
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        routeManager.setOrderState(2);
    }

    @Override
    public void reportWaitStart(long startTime) {
        // Later calls keep the first wait start but still dispatch their own time. For example,
        // calls with 1000 and then 5000 keep 1000, and both are reported.
        if (waitStartTime == -1) {
            waitStartTime = startTime;
            refreshTip();
        }
        try {
            JSONObject orderObj = new JSONObject();
            orderObj.put("actionCode", "111110014");
            orderObj.put("time", startTime + "");
            ServiceLocator.getService(EventDispatcher.class).dispatch("sctxModule", orderObj.toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void setAutoZoomInterval(int seconds) {
        if (routeManager == null) {
            return;
        }
        // A negative interval turns auto-zoom off. Zero or more turns it on and passes the value
        // as the interval.
        if (seconds < 0) {
            routeManager.setAutoZoomToSpanEnable(false);
        } else {
            routeManager.setAutoZoomToSpanEnable(true);
            routeManager.setAutoZoomToSpanInterval(seconds);
        }
    }

    @Override
    public void setTaxiReady(JsFunctionCallback callback) {

    }

    /**
     * Reads an optional "pickUpPos" and "endPos" from the JSON, each with lat, lon and an optional
     * icon. If a parse error happens after the first point was read, that point is still applied.
     */
    @Override
    public void updateOrderPoints(String orderId, String points) {
        LatLng start = null;
        LatLng end = null;
        String startIcon = null;
        String endIcon = null;

        try {
            JSONObject o = new JSONObject(points);
            if (o.has("pickUpPos")) {
                JSONObject startObj = o.optJSONObject("pickUpPos");
                if (startObj != null) {
                    double lon = startObj.optDouble("lon");
                    double lat = startObj.optDouble("lat");
                    startIcon = startObj.optString("icon");
                    start = new LatLng(lat, lon);
                }
            }
            if (o.has("endPos")) {
                JSONObject endObj = o.optJSONObject("endPos");
                if (endObj != null) {
                    double lon = endObj.optDouble("lon");
                    double lat = endObj.optDouble("lat");
                    endIcon = endObj.optString("icon");
                    end = new LatLng(lat, lon);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        // Nothing changes unless at least one point was parsed.
        if (start == null && end == null) {
            return;
        }
        if (!TextUtils.isEmpty(endIcon)) {
            Bitmap bitmap = BitmapLoader.load(ajxContext, endIcon);
            if (bitmap != null) {
                // The icon is set on overlayOptions as well as on the live marker.
                overlayOptions.endPointIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                routeManager.getEndPointMarker().setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
        if (!TextUtils.isEmpty(startIcon)) {
            Bitmap bitmap = BitmapLoader.load(ajxContext, startIcon);
            if (bitmap != null) {
                overlayOptions.startPointIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                routeManager.getStartPointMarker().setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }
        try {
            // Only the points that were supplied move. The others keep their previous values.
            if (end != null) {
                endPoint = end;
                routeManager.setEndPosition(end);
            }
            if (start != null) {
                startPoint = start;
                routeManager.setStartPosition(start);
            }
        } catch (AMapException e) {
            ErrorReporter.report(e);
        }
        // Sends the order again with the updated points, then re-applies the manager's current
        // state.
        sendOrderCreate();
        routeManager.setOrderState(routeManager.getOrderState());
    }

    @Override
    public void planRoute() {
        // Needs both points and no route already drawn; otherwise it does nothing.
        if (startPoint == null || endPoint == null || routeOverlay != null) {
            return;
        }
        // The search client is created once and reused. If creation throws, it stays null and this
        // call searches nothing.
        if (routeSearch == null) {
            try {
                routeSearch = new RouteSearch(AMapAppGlobal.getApplication());
                routeSearch.setRouteSearchListener(routeListener);
            } catch (com.amap.api.services.core.AMapException e) {
                ExceptionLogger.log(e);
            }
        }

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(startPoint.latitude, startPoint.longitude),
                new LatLonPoint(endPoint.latitude, endPoint.longitude));
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 1,
                null, null, "");
        // Set before the async call, so the listener accepts the result.
        routeSearching = true;
        if (routeSearch != null) {
            routeSearch.calculateDriveRouteAsyn(query);
        }
    }

    @Override
    public void clearRouteOverlay() {
        // Clearing the flag also drops any search result still in flight.
        routeSearching = false;
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay = null;
        }
    }

    public RouteSearch.OnRouteSearchListener routeListener = new RouteSearch.OnRouteSearchListener() {

        @Override
        public void onBusRouteSearched(final BusRouteResult result, final int rCode) {}

        @Override
        public synchronized void onDriveRouteSearched(final DriveRouteResult result, int rCode) {
            // Results with a code other than 1000 are ignored, as are those arriving when a route
            // is already shown or no search is pending.
            if (rCode != 1000) {
                return;
            }
            if (routeOverlay != null) {
                return;
            }
            if (!routeSearching) {
                return;
            }
            // Reset before drawing, so a second callback for the same search is dropped.
            routeSearching = false;
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Only the first returned path is drawn.
                    final DrivePath drivePath = result.getPaths().get(0);
                    if (drivePath == null) {
                        return;
                    }
                    routeOverlay = new DriveRouteOverlay(aMap, drivePath,
                            startPoint, endPoint);
                    routeOverlay.addToMap();
                    if (actionState == 0 && displayMode == 3) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 16f));
                    } else {
                        // Otherwise the camera fits the route inside the margins stored on
                        // overlayOptions.
                        routeOverlay.zoomToSpan(
                                overlayOptions.getMarginLeft(),
                                overlayOptions.getMarginTop(),
                                overlayOptions.getMarginRight(),
                                overlayOptions.getMarginBottom()
                        );
                    }
                }
            }
        }

        @Override
        public void onRideRouteSearched(final RideRouteResult result, final int rCode) { }

        @Override
        public void onWalkRouteSearched(final WalkRouteResult result, int rCode) { }
    };

    @Override
    public void adjustCameraMargins(int left, int top, int right, int bottom) {
        // Before any order action, the camera shows either the pickup point at zoom 16 or the
        // planned route fitted to these margins. In displayMode 3, or when no route is drawn, it
        // uses the pickup point.
        if (actionState == 0) {
            if (displayMode == 3 || routeOverlay == null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 16f));
            } else {
                routeOverlay.zoomToSpan(left, top, right, bottom);
            }
        } else {
            // After an order action, the margins go to the manager and the manager refits its own
            // route.
            if (routeManager == null) {
                return;
            }
            // the route manager takes its margins as left, right, top, bottom
            routeManager.setNavigationLineMargin(left, right, top, bottom);
            routeManager.zoomToSpan();
        }
    }

    @Override
    public void destroy(String type) {
        // Removing the queued tip update stops the waiting-time loop from firing after teardown.
        handler.removeMessages(HANDLER_UPDATE_TIP);
        // Nulling the manager makes the methods that check for it do nothing after teardown.
        if (routeManager != null) {
            routeManager.destroy();
            routeManager = null;
        }
        // Removes the planned route and stops any pending search from drawing one.
        clearRouteOverlay();
        if (callbacks != null) {
            callbacks.clear();
        }
        // Dropping the state callback stops error JSON from reaching JS.
        stateCallback = null;
    }

    public final void initViews() {
        // Inflated once; the same view object is returned as the info window for any marker.
        tipLayout = (LinearLayout) LayoutInflater.from(androidContext).inflate(R.layout.map_tip_view, null);
        statusContainer = tipLayout.findViewById(R.id.tip_status_container);
        // Hidden until showCarMarkerInfo makes it visible.
        statusContainer.setVisibility(View.GONE);
        priceTextView = tipLayout.findViewById(R.id.tip_price_info);
        timeInfoView = tipLayout.findViewById(R.id.tip_time_info);
        distanceTextView = tipLayout.findViewById(R.id.tip_distance_info);
        tipTextView = tipLayout.findViewById(R.id.tip_tv);
        tipContentLayout = tipLayout.findViewById(R.id.tip_lyt);
        priceLayout = tipLayout.findViewById(R.id.lyt_price);
        dividerView = tipLayout.findViewById(R.id.tip_divider);
        taxiView = tipLayout.findViewById(R.id.tip_taxi);

        // On displays 720 px wide or narrower, the price text shrinks to 13sp.
        if (androidContext.getResources().getDisplayMetrics().widthPixels <= 720) {
            priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        }

        overlayOptions.infoWindowAdapter(new AMap.ImageInfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Puts the marker whose window is shown at z-index 2, above the start and end
                // markers at 1.
                marker.setZIndex(2);
                return tipLayout;
            }
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public long getInfoWindowUpdateTime() {
                // Reports an update time of 1000 to the map for this adapter.
                return 1000;
            }
        });
        AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(final Marker marker) {
                // Only callbacks registered under tag 1 hear clicks, and each receives the same
                // status JSON.
                List<JsFunctionCallback> tagCallbacks = callbacks.get(1);
                if (tagCallbacks != null) {
                    for (JsFunctionCallback callback : tagCallbacks) {
                        callback.callback(getStatusText());
                    }
                }
            }
        };
        aMap.setOnInfoWindowClickListener(infoWindowClickListener);

    }

    @Override
    public void setStateCallback(JsFunctionCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    @Override
    public void addCallback(int tag, JsFunctionCallback callback) {
        // The list for each tag is created on first use. A callback already present, compared with
        // equals, is not added again.
        List<JsFunctionCallback> tagCallbacks = callbacks.get(tag);
        if (tagCallbacks == null) {
            tagCallbacks = new ArrayList<JsFunctionCallback>();
            callbacks.put(tag, tagCallbacks);
        }
        if (!tagCallbacks.contains(callback)) {
            tagCallbacks.add(callback);
        }
    }

    /**
     * State 1, sent to the dispatcher and then to the manager.
     */
    public void onPickup() {
        if (routeManager == null) {
            return;
        }
        actionState = 1;
        try {
            JSONObject orderObj = new JSONObject();
            orderObj.put("orderId", getOrderId());
            orderObj.put("action", "onPickup");
            orderObj.put("orderState", orderProperty.getOrderType() + "");
            ServiceLocator.getService(EventDispatcher.class).dispatch("sdkSetOrderState", orderObj.toString());
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        routeManager.setOrderState(1);
    }

    /**
     * Builds {"type":1,"status":<orderStatus>} from the base class status, not from
     * orderStatusCode. It returns an empty string if JSON building fails.
     */
    public final String getStatusText() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 1);
            jsonObject.put("status", orderStatus);
            return jsonObject.toString();
        } catch (JSONException e) {
            ExceptionLogger.log(e);
        }
        return "";
    }

    @Override
    public void onOrderStateChanged(int status) {
        // A duplicate status does nothing, not even the base-class handling.
        if (orderStatusCode == status) {
            return;
        }
        orderStatusCode = status;
        super.onOrderStateChanged(status);
        switch (status) {
            // Both 35000 and 45000 call onPickup and set the WAIT_CAR stage.
            case 35000:
                onPickup();
                setOrderStage(OrderStage.WAIT_CAR);
                break;
            case 45000:
                onPickup();
                setOrderStage(OrderStage.WAIT_CAR);
                break;
            // 55000 calls notifyWaiting and sets the TO_CAR stage, which starts the one-second
            // waiting-time tick.
            case 55000:
                notifyWaiting();
                setOrderStage(OrderStage.TO_CAR);
                break;
            // 65000 calls startService and sets the IN_CAR stage.
            case 65000:
                startService();
                setOrderStage(OrderStage.IN_CAR);
                break;
            // 75000, 85000, 100000 and 105000 all call onComplete and leave the stage unchanged.
            // Other codes only update orderStatusCode and the base class.
            case 75000:
                onComplete();
                break;
            case 85000:
                onComplete();
                break;
            case 100000:
                onComplete();
                break;
            case 105000:
                onComplete();
                break;
            default:
                break;
        }
    }

    public void setOrderStage(OrderStage orderStage) {
        this.orderStage = orderStage;
        refreshTip();
    }

    public void refreshTip() {
        // Removing before sending leaves at most one tip message queued. This also restarts the
        // TO_CAR tick instead of running two loops.
        handler.removeMessages(HANDLER_UPDATE_TIP);
        handler.sendEmptyMessage(HANDLER_UPDATE_TIP);
    }

    public void showCarMarkerInfo() {
        if (routeManager == null) {
            return;
        }
        Marker marker = routeManager.getCarMarker();
        if (marker != null) {
            marker.showInfoWindow();
        }
        // The status container is shown together with the car marker's info window.
        statusContainer.setVisibility(View.VISIBLE);
    }

    public void hideCarInfo() {
        if (routeManager == null) {
            return;
        }
        Marker marker = routeManager.getCarMarker();
        if (marker != null) {
            marker.hideInfoWindow();
        }
        statusContainer.setVisibility(View.GONE);
    }

    public void updateTipText() {

        String distance = null, time = null;
        // Distance and time are computed only for WAIT_CAR and IN_CAR. In TO_CAR they stay null
        // and are unused.
        if (orderStage == OrderStage.WAIT_CAR || orderStage == OrderStage.IN_CAR) {
            float meters = distanceMeters;
            long seconds = durationSeconds;
            // For example, 850 m gives "850米" and 2360 m gives "2.4公里".
            if (meters < 1000) {
                distance = (int) meters + "米";
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                distance = decimalFormat.format(meters / 1000) + "公里";
            }
            // Anything under a minute shows as one minute. For example, 600 s gives "10分钟" and
            // 3725 s gives 1 hour plus 125/60 = 2 minutes, "1小时2分钟". An exact 3600 s drops the
            // minute part.
            if (seconds < 60) {
                time = "1分钟";
            } else {
                if (seconds >= 60 && seconds < 3600) {
                    time = (int) (seconds / 60) + "分钟";
                } else {
                    int minute = (int) seconds % 3600 / 60;
                    time = (int) (seconds / 3600) + "小时";
                    if (minute > 0) {
                        time += minute + "分钟";
                    }
                }
            }
        }
        ForegroundColorSpan graySpan = new ForegroundColorSpan(0xFF8E8E8E);

        switch (orderStage) {
            case WAIT_CAR:
                tipContentLayout.setVisibility(View.GONE);
                tipTextView.setVisibility(View.VISIBLE);
                tipTextView.setMinEms(8);
                SpannableString text = new SpannableString("距您 " + distance + " 约" + time);
                // The gray span covers the two leading label characters; the distance and time
                // keep the default colour.
                text.setSpan(graySpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tipTextView.setText(text);
                showCarMarkerInfo();
                break;
            case IN_CAR:
                tipContentLayout.setVisibility(View.VISIBLE);
                tipTextView.setVisibility(View.GONE);
                SpannableString distanceSpannableString = new SpannableString("距离终点 " + distance);
                distanceSpannableString.setSpan(graySpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                distanceTextView.setText(distanceSpannableString);
                SpannableString timeSpannableString = new SpannableString("预计行驶 " + time);
                timeSpannableString.setSpan(graySpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                timeInfoView.setText(timeSpannableString);
                // serviceType 302 shows the taxi view instead of the price. displayMode 3 hides
                // the price and divider and does not open the info window from here.
                if (serviceType == 302) {
                    priceLayout.setVisibility(View.GONE);
                    taxiView.setVisibility(View.VISIBLE);
                    showCarMarkerInfo();
                } else if (displayMode == 3) {
                    priceLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                } else {
                    if (priceValue == 0) {
                        priceTextView.setText("--");
                        priceLayout.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);
                    } else {
                        // A non-zero price is shown by plain string conversion; for example, 12.5
                        // gives "12.5".
                        priceTextView.setText(priceValue + "");
                        priceLayout.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    showCarMarkerInfo();
                }
                break;
            case TO_CAR:
                tipContentLayout.setVisibility(View.GONE);
                tipTextView.setVisibility(View.VISIBLE);
                tipTextView.setMinEms(5);
                long currentTime = System.currentTimeMillis();
                // Elapsed wait is shown only when a start time is known and not in the future. For
                // example, a start 125000 ms ago gives 125 s, shown as "02:05".
                if (waitStartTime != -1 && currentTime >= waitStartTime) {
                    long sec = (currentTime - waitStartTime) / 1000;
                    String timeStr = formatDuration(sec);
                    if (timeStr != null) {
                        SpannableString timeStrSpannableString = new SpannableString("已等待 " + timeStr);
                        // Span 0–4 grays the three-character label and its trailing space.
                        timeStrSpannableString.setSpan(graySpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        tipTextView.setText(timeStrSpannableString);
                        showCarMarkerInfo();
                    } else {
                        // A null timeStr means the wait reached a day or more, so the bubble is
                        // hidden instead.
                        hideCarInfo();
                    }
                } else {
                    hideCarInfo();
                }
                // Re-posts itself every second while the stage is TO_CAR. Other stages never
                // reschedule, so the tick stops once the stage changes.
                handler.sendEmptyMessageDelayed(HANDLER_UPDATE_TIP, 1000);
                break;
            default:
                break;
        }
    }

    // Formats seconds as [HH:]MM:SS; returns null for a day or longer.
    public final String formatDuration(long duration) {
        // 86400 s or more returns null, which updateTipText treats as "hide the bubble".
        if (duration >= 86400) {
            return null;
        }
        int second = (int) (duration % 60);
        int minute = (int) (duration / 60) % 60;
        // For example, 3725 s gives hour 1, minute 2 and second 5, formatted as "01:02:05". Under
        // an hour the hour part is left out, so 65 s gives "01:05".
        int hour = (int) (duration / 3600) % 24;
        StringBuilder res = new StringBuilder();
        if (hour > 0) {
            if (hour < 10) {
                res.append("0");
            }
            res.append(hour);
            res.append(":");
        }
        if (minute < 10) {
            res.append("0");
        }
        res.append(minute);
        res.append(":");
        if (second < 10) {
            res.append("0");
        }
        res.append(second);
        return res.toString();
    }
}
