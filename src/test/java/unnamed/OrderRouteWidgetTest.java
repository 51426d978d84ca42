/*
 * Robolectric tests that build the widget from a JSON key, drive it through order statuses, route
 * callbacks, clicks and point updates, and check the map and route manager state along with the
 * events sent to the registered dispatcher. setUp registers a dispatcher that records every event,
 * then opens order o1 at status 35000. open() can be called again to rebuild the widget with extra
 * key fields; each call replaces both widget and manager but reuses the same map and event list.
 * idle() flushes the main looper and is needed wherever the widget posts view work.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.sctx.PassengerRouteManager;
import com.amap.sctx.SCTXTestConfig;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.bailongma.global.AMapAppGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderRouteWidgetTest {

    static final LatLng START = new LatLng(39.9, 116.3);
    static final LatLng END = new LatLng(40.0, 116.4);

    /**
     * Every dispatched event as "name json", in arrival order.
     */
    final List<String> events = new ArrayList<String>();
    /**
     * Payloads received by the callbacks under test.
     */
    final List<String> calls = new ArrayList<String>();
    /**
     * Shared by every open() in a test, so its camera and polylines carry across reopened widgets.
     */
    final AMap map = new AMap();
    OrderRouteWidget widget;
    PassengerRouteManager manager;

    @Before
    public void setUp() {
        AMapAppGlobal.setApplication(RuntimeEnvironment.getApplication());
        ServiceLocator.register(EventDispatcher.class, (event, json) -> events.add(event + " " + json));
        // Status 35000 is the pickup stage, as orderStatusDrivesStagesAndIgnoresRepeats shows.
        open(",\"orderStatus\":35000");
    }

    /**
     * The extra text is spliced in just before the closing brace, so it must be empty or start
     * with a comma.
     */
    void open(String more) {
        widget = new OrderRouteWidget(RuntimeEnvironment::getApplication, map, "{\"orderId\":\"o1\",\"orderType\":7,"
                + "\"startPoint\":{\"lat\":39.9,\"lon\":116.3},\"endPoint\":{\"lat\":40.0,\"lon\":116.4},"
                + "\"marginLeft\":1,\"marginTop\":2,\"marginRight\":3,\"marginBottom\":4" + more + "}");
        // Read right after construction because each open creates a new manager.
        manager = widget.routeManager;
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws IndexOutOfBoundsException when no event has been sent yet.
     */
    String last() {
        return events.get(events.size() - 1);
    }

    /**
     * Feeds one route status with the given distance and seconds, flushes the looper and returns
     * the tip text. The three leading zeros are never varied by these tests.
     */
    String tip(float meters, long seconds) {
        manager.callback.onRouteStatusChange(0, 0, 0, meters, seconds);
        idle();
        return widget.tipTextView.getText().toString();
    }

    @Test
    public void openSendsOrderToManagerAndMarksMarkers() {
        open(",\"wayPoints\":[{\"lat\":39.95,\"lon\":116.35}]");
        // The create event carries the order type 7 as a string.
        assertEquals("sdkSetOrderState {\"orderId\":\"o1\",\"action\":\"onOrderCreate\",\"orderState\":\"7\"}", last());
        assertEquals(7, manager.orderProperty.getOrderType());
        assertEquals(START, manager.getStartPoint());
        assertEquals(END, manager.getEndPoint());
        // Way points reach the manager in key order.
        assertEquals(Arrays.asList(new LatLng(39.95, 116.35)), manager.wayPoints);
        // On, because no publish build type is set during this test.
        assertTrue(SCTXTestConfig.testEnable);
        // 0 here because this key has no orderStatus.
        assertEquals(0, manager.orderState);
        assertEquals(START, map.camera.target);
        Marker car = manager.getCarMarker();
        // No marker takes clicks, and the car sits above both point markers: z index 200 against
        // 1.
        assertFalse(car.clickable || manager.startMarker.clickable || manager.endMarker.clickable);
        assertEquals(200, car.zIndex, 0);
        assertEquals(1, manager.startMarker.zIndex, 0);
        assertEquals(1, manager.endMarker.zIndex, 0);
        assertEquals(widget, OrderWidgetRegistry.getInstance().get("o1"));
    }

    @Test
    public void publishBuildLeavesTestConfigOff() {
        // Reset first, because setUp's open already turned it on.
        SCTXTestConfig.testEnable = false;
        System.setProperty("app.build.type", "publish");
        try {
            open(",\"orderStatus\":35000");
        } finally {
            System.clearProperty("app.build.type");
        }
        assertFalse(SCTXTestConfig.testEnable);
    }

    @Test
    public void orderStatusDrivesStagesAndIgnoresRepeats() {
        // Index 1 because the create event is index 0 and the pickup event for 35000 follows it.
        assertTrue(events.get(1).contains("\"action\":\"onPickup\""));
        assertEquals(1, manager.orderState);
        assertEquals(OrderRouteWidget.OrderStage.WAIT_CAR, widget.orderStage);
        widget.onOrderStateChanged(55000);
        assertTrue(last().contains("onWaiting"));
        assertEquals(2, manager.orderState);
        assertEquals(OrderRouteWidget.OrderStage.TO_CAR, widget.orderStage);
        widget.onOrderStateChanged(65000);
        // Sending 65000 a second time must add no event.
        int sent = events.size();
        widget.onOrderStateChanged(65000);
        assertEquals(sent, events.size());
        assertTrue(last().contains("onStartService"));
        assertEquals(3, manager.orderState);
        assertEquals(OrderRouteWidget.OrderStage.IN_CAR, widget.orderStage);
        // 105000 completes the order: manager state 4, the status is kept, and the widget leaves
        // the registry.
        widget.onOrderStateChanged(105000);
        assertTrue(last().contains("onComplete"));
        assertEquals(4, manager.orderState);
        assertEquals(105000, widget.orderStatus);
        assertNull(OrderWidgetRegistry.getInstance().get("o1"));
    }

    @Test
    public void waitCarTipShowsDistanceAndTimeAtTheirEdges() {
        // 999.7 m shows 999米, so meters are cut, not rounded. 1530 m shows 1.5公里. 59 s shows 1分钟
        // but 3599 s shows 59分钟. 3725 s gives 1小时2分钟 with the extra 5 s dropped, and 7200 s is a
        // bare 2小时.
        assertEquals("距您 999米 约1分钟", tip(999.7f, 59));
        assertEquals("距您 1.5公里 约1小时2分钟", tip(1530, 3725));
        assertEquals("距您 0米 约2小时", tip(0, 7200));
        assertEquals("距您 0米 约59分钟", tip(0, 3599));
        assertEquals(View.VISIBLE, widget.statusContainer.getVisibility());
        // The map's adapter returns the widget's tip layout when the car marker's window is shown.
        assertEquals(widget.tipLayout, manager.getCarMarker().infoWindow);
    }

    @Test
    public void inCarTipShowsDistanceTimeAndPrice() {
        // Moves the order to in service.
        widget.onOrderStateChanged(65000);
        // 2000 m shows one decimal even when whole (2.0公里), and 600 s shows 10分钟.
        tip(2000, 600);
        assertEquals("距离终点 2.0公里", widget.distanceTextView.getText().toString());
        assertEquals("预计行驶 10分钟", widget.timeInfoView.getText().toString());
        // The price row stays hidden until a price arrives.
        assertEquals(View.GONE, widget.priceLayout.getVisibility());
        widget.onPriceUpdate("12.5", 12.5);
        idle();
        assertEquals("12.5", widget.priceTextView.getText().toString());
        assertEquals(View.VISIBLE, widget.priceLayout.getVisibility());
        // Showing a price also sends an event with this action code.
        assertEquals("sctxModule {\"actionCode\":\"111110012\"}", last());
        // A zero price hides the row again.
        widget.onPriceUpdate("0", 0);
        idle();
        assertEquals(View.GONE, widget.priceLayout.getVisibility());
    }

    @Test
    public void serviceTypeAndDisplayModeReplaceThePrice() {
        // serviceType 302 while in service shows taxiView in place of the price.
        open(",\"orderStatus\":65000,\"serviceType\":302");
        assertEquals(View.VISIBLE, widget.taxiView.getVisibility());
        assertEquals(View.GONE, widget.priceLayout.getVisibility());
        // displayMode 3 keeps the price hidden even after a price arrives, and no tip window
        // appears.
        open(",\"orderStatus\":65000,\"displayMode\":3");
        widget.onPriceUpdate("9", 9);
        idle();
        assertEquals(View.GONE, widget.priceLayout.getVisibility());
        assertNull(manager.getCarMarker().infoWindow);
    }

    @Test
    public void waitTipTicksEverySecond() {
        // A wait that started 125 s ago reads 02:05.
        open(",\"orderStatus\":55000,\"waitStartTime\":" + (System.currentTimeMillis() - 125000));
        assertEquals("已等待 02:05", widget.tipTextView.getText().toString());
        // Moving the start back 1 s stands for a second passing. After the looper's 1 s tick the
        // tip re-renders as 02:06.
        widget.waitStartTime -= 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已等待 02:06", widget.tipTextView.getText().toString());
        assertEquals(View.VISIBLE, widget.statusContainer.getVisibility());
    }

    @Test
    public void waitTipHidesForADayOrAFutureStart() {
        // A start exactly a day back (86400 s) hides the tip, matching formatDuration's null at
        // 86400. A start 60 s in the future hides it too.
        open(",\"orderStatus\":55000,\"waitStartTime\":" + (System.currentTimeMillis() - 86400000));
        assertNull(manager.getCarMarker().infoWindow);
        assertEquals(View.GONE, widget.statusContainer.getVisibility());
        open(",\"orderStatus\":55000,\"waitStartTime\":" + (System.currentTimeMillis() + 60000));
        assertNull(manager.getCarMarker().infoWindow);
        assertEquals(View.GONE, widget.statusContainer.getVisibility());
    }

    @Test
    public void formatDurationEdges() {
        // Under an hour is mm:ss and an hour or more adds hh. 86399 is the largest value shown;
        // 86400 gives null.
        assertEquals("02:05", widget.formatDuration(125));
        assertEquals("01:02:05", widget.formatDuration(3725));
        assertEquals("23:59:59", widget.formatDuration(86399));
        assertNull(widget.formatDuration(86400));
    }

    @Test
    public void waitStartKeepsTheFirstTimeAndReportsEach() {
        // A second report keeps the first wait start, yet each report sends its own event with its
        // own time.
        widget.reportWaitStart(1000);
        widget.reportWaitStart(2000);
        assertEquals(1000, widget.waitStartTime);
        assertEquals("sctxModule {\"actionCode\":\"111110014\",\"time\":\"1000\"}", events.get(events.size() - 2));
        assertEquals("sctxModule {\"actionCode\":\"111110014\",\"time\":\"2000\"}", last());
    }

    @Test
    public void routeErrorsReachTheStateCallbackUntilCleared() {
        // Codes 1013 to 1017 are all fired; only 1014, 1015 and 1016 reach the callback.
        widget.setStateCallback(calls::add);
        for (int code = 1013; code <= 1017; code++) {
            manager.callback.onError(code, "");
        }
        // 1014 carries the start as BeginPoint, 1015 the end as EndPoint, and 1016 nothing.
        // org.json writes the end's latitude 40.0 as 40.
        assertEquals(Arrays.asList("{\"type\":1014,\"BeginPoint\":{\"lat\":39.9,\"lon\":116.3}}",
                "{\"type\":1015,\"EndPoint\":{\"lat\":40,\"lon\":116.4}}", "{\"type\":1016}"), calls);
        // Once cleared, a 1014 adds no call.
        widget.clearStateCallback();
        manager.callback.onError(1014, "");
        assertEquals(3, calls.size());
    }

    @Test
    public void infoWindowClickReachesTagOneOnce() {
        // The same callback added twice under tag 1 still runs once, and tag 2 gets nothing. The
        // payload holds type 1 and the current status 35000.
        JsFunctionCallback callback = calls::add;
        widget.addCallback(1, callback);
        widget.addCallback(1, callback);
        widget.addCallback(2, callback);
        map.infoWindowClickListener.onInfoWindowClick(manager.getCarMarker());
        assertEquals(Arrays.asList("{\"type\":1,\"status\":35000}"), calls);
    }

    @Test
    public void newOrderPointsMoveMarkersAndResendTheOrder() throws Exception {
        // A real 4x4 PNG on disk, because BitmapLoader decodes icons from a file path.
        File icon = File.createTempFile("icon", ".png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int sent = events.size();
        // endPos alone moves the end and resends the order once; the empty object that follows
        // sends nothing, giving one event in total.
        widget.updateOrderPoints("o1", "{\"endPos\":{\"lat\":41,\"lon\":117}}");
        widget.updateOrderPoints("o1", "{}");
        assertEquals(sent + 1, events.size());
        // pickUpPos with an icon moves the start and sets its marker icon. The same bitmap is kept
        // as the overlay's start icon, while the end marker stays without an icon because endPos
        // had none.
        widget.updateOrderPoints("o1", "{\"pickUpPos\":{\"lat\":39,\"lon\":116,\"icon\":\"" + icon + "\"}}");
        assertEquals(new LatLng(39, 116), manager.getStartPoint());
        assertEquals(new LatLng(41, 117), manager.getEndPoint());
        assertNotNull(manager.startMarker.icon);
        assertEquals(manager.startMarker.icon.bitmap, widget.overlayOptions.startPointIcon.bitmap);
        assertNull(manager.endMarker.icon);
        // The resend goes out as an onOrderCreate, and the manager is back at state 1, the pickup
        // state.
        assertTrue(last().contains("onOrderCreate"));
        assertEquals(1, manager.orderState);
    }

    @Test
    public void planRouteDrawsOneRouteAndFitsTheCamera() {
        // Two plans before idling and a third one after: only one line remains on the map.
        widget.planRoute();
        widget.planRoute();
        idle();
        widget.planRoute();
        idle();
        assertEquals(1, map.polylines.size());
        // Start and end are each doubled because the route found holds just those two points, and
        // the overlay wraps them with start and end again.
        assertEquals(Arrays.asList(START, START, END, END), map.polylines.get(0).points);
        assertEquals(map.polylines.get(0).points, map.camera.span);
        // The camera margins come from the key: left 1, right 3, top 2, bottom 4.
        assertEquals(Arrays.asList(1, 3, 2, 4), Arrays.asList(map.camera.left, map.camera.right, map.camera.top, map.camera.bottom));
        widget.clearRouteOverlay();
        assertTrue(map.polylines.isEmpty());
        // A failed search (null result, code 1001) while searching leaves the flag set and draws
        // nothing.
        widget.routeSearching = true;
        widget.routeListener.onDriveRouteSearched(null, 1001);
        assertTrue(widget.routeSearching);
        assertTrue(map.polylines.isEmpty());
    }

    @Test
    public void planRouteBeforePickupInDisplayModeThreeCentersOnStart() {
        // There is no orderStatus, so the order has not reached pickup. With displayMode 3 the
        // camera centers on the start at zoom 16 instead of fitting the line.
        open(",\"displayMode\":3");
        widget.planRoute();
        idle();
        assertEquals(1, map.polylines.size());
        assertNull(map.camera.span);
        assertEquals(START, map.camera.target);
        assertEquals(16, map.camera.zoom, 0);
    }

    @Test
    public void cameraMarginsBeforeAndAfterPickup() {
        // At status 35000 with no route drawn, the margins go to the manager and the camera fits
        // just start and end.
        widget.adjustCameraMargins(5, 6, 7, 8);
        assertEquals(Arrays.asList(5, 7, 6, 8), Arrays.asList(manager.marginLeft, manager.marginRight, manager.marginTop, manager.marginBottom));
        assertEquals(Arrays.asList(START, END), map.camera.span);
        // Reopened with no status. Once a route is drawn, the margins go straight to a camera
        // fitting the route's points.
        open("");
        widget.planRoute();
        idle();
        widget.adjustCameraMargins(5, 6, 7, 8);
        assertEquals(Arrays.asList(5, 7, 6, 8), Arrays.asList(map.camera.left, map.camera.right, map.camera.top, map.camera.bottom));
        assertEquals(widget.routeOverlay.points, map.camera.span);
    }

    @Test
    public void autoZoomInterval() {
        // A positive interval turns auto zoom on with that interval; -1 turns it off.
        widget.setAutoZoomInterval(5);
        assertTrue(manager.autoZoomEnable);
        assertEquals(5, manager.autoZoomInterval);
        widget.setAutoZoomInterval(-1);
        assertFalse(manager.autoZoomEnable);
    }

    @Test
    public void markerVisibilityAsWritten() {
        // setStartMarkerVisible acts on the car marker, setCarMarkerVisible on the end marker, and
        // setCarMarkerVisible2 on the start marker.
        widget.setStartMarkerVisible(false);
        assertFalse(manager.carMarker.visible);
        widget.setCarMarkerVisible(false);
        assertFalse(manager.endMarker.visible);
        widget.setCarMarkerVisible2(false);
        assertFalse(manager.startMarker.visible);
    }

    @Test
    public void destroyStopsEverything() {
        // Sets up waiting with a wait start, a drawn route and a callback, so destroy has a tick,
        // a line and a callback to drop.
        widget.onOrderStateChanged(55000);
        widget.reportWaitStart(System.currentTimeMillis());
        widget.planRoute();
        widget.addCallback(1, calls::add);
        idle();
        widget.destroy("");
        assertTrue(manager.destroyed);
        assertTrue(map.polylines.isEmpty());
        assertTrue(widget.callbacks.isEmpty());
        // No message with what 0 may remain on the handler.
        assertFalse(widget.handler.hasMessages(0));
        // After destroy, status changes, stage hooks and auto zoom send nothing; the interval
        // stays 0.
        int sent = events.size();
        widget.onOrderStateChanged(65000);
        widget.onPickup();
        widget.notifyWaiting();
        widget.onComplete();
        widget.setAutoZoomInterval(5);
        assertEquals(sent, events.size());
        assertEquals(0, manager.autoZoomInterval);
    }
}
