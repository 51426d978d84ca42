/*
 * A Robolectric run that plays one ride from pickup to completion against the widget. It fires the
 * route manager's callbacks and a map info-window click by hand, and prints the tip text, camera
 * and route line after each step. show() idles the main looper before reading, so work the widget
 * posts to the UI thread has landed. Nothing is asserted; the output is meant to be read.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.sctx.PassengerRouteManager;
import com.bailongma.global.AMapAppGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the page's host for one order and prints what the widget and the stand-ins hold after each step. */
@RunWith(RobolectricTestRunner.class)
public class OrderRouteExample {

    AMap map = new AMap();
    OrderRouteWidget widget;

    @Test
    public void run() {
        AMapAppGlobal.setApplication(RuntimeEnvironment.getApplication());
        // Registered before the widget is built, so the order-create event sent during
        // construction is printed too.
        ServiceLocator.register(EventDispatcher.class, (event, json) -> System.out.println("  event " + event + " " + json));
        System.out.println("open order demo-1 at pickup");
        // Status 35000 opens the order at the pickup stage. The margins are left 40, top 120,
        // right 40, bottom 200.
        widget = new OrderRouteWidget(RuntimeEnvironment::getApplication, map, "{\"orderId\":\"demo-1\",\"orderType\":1,"
                + "\"orderStatus\":35000,\"startPoint\":{\"lat\":39.908,\"lon\":116.397},"
                + "\"endPoint\":{\"lat\":39.990,\"lon\":116.480},\"marginLeft\":40,\"marginTop\":120,"
                + "\"marginRight\":40,\"marginBottom\":200}");
        // Read after construction because the widget creates its own route manager; its callback
        // field is used to play the server.
        PassengerRouteManager server = widget.routeManager;
        widget.setStateCallback(json -> System.out.println("  state callback " + json));
        widget.addCallback(1, json -> System.out.println("  tag 1 callback " + json));
        widget.planRoute();
        show();
        System.out.println("server: driver 1530 m and 7 min away; error 1014; tip clicked");
        // 1530 m and 420 s; by the rules the tests check, this tip shows 1.5公里 and 7分钟.
        server.callback.onRouteStatusChange(0, 0, 0, 1530, 420);
        // 1014 is the error code that reaches the state callback carrying the begin point.
        server.callback.onError(1014, "begin point");
        // Clicking the car marker's info window reaches the tag 1 callback with the current
        // status.
        map.infoWindowClickListener.onInfoWindowClick(server.getCarMarker());
        show();
        System.out.println("waiting, wait started 65 s ago");
        // 55000 moves the order to waiting; with a start 65 s back, the tip should read 已等待 01:05.
        widget.onOrderStateChanged(55000);
        widget.reportWaitStart(System.currentTimeMillis() - 65000);
        show();
        System.out.println("in service, 9.8 km and 25 min to go, price 36.5");
        // 65000 starts the service, so the route update that follows fills the distance and time
        // rows and the price row can show.
        widget.onOrderStateChanged(65000);
        server.callback.onRouteStatusChange(0, 0, 0, 9800, 1500);
        widget.onPriceUpdate("36.5", 36.5);
        show();
        System.out.println("complete");
        widget.onOrderStateChanged(75000);
        show();
        // After this, the last line should print that the manager is destroyed and that 0 route
        // lines remain.
        widget.destroy("");
        System.out.println("destroyed: route manager destroyed " + server.destroyed + ", route lines " + map.polylines.size());
    }

    void show() {
        // Runs the posted main-thread work so the views reflect the last step.
        shadowOf(Looper.getMainLooper()).idle();
        // When the tip text view is visible it is printed alone; otherwise the in-service rows are
        // joined as distance | time | price.
        String tip = widget.tipTextView.getVisibility() == View.VISIBLE ? widget.tipTextView.getText().toString()
                : widget.distanceTextView.getText() + " | " + widget.timeInfoView.getText() + " | " + widget.priceTextView.getText();
        // A null info window on the car marker means no tip is shown at all.
        System.out.println("  tip " + (widget.routeManager.getCarMarker().infoWindow == null ? "hidden" : tip));
        CameraUpdate camera = map.camera;
        // A camera with a span fits those points inside margins; otherwise it centers on a target
        // at a zoom.
        System.out.println("  camera " + (camera.span == null ? camera.target + " zoom " + camera.zoom
                : "fits " + camera.span + " margins l" + camera.left + " r" + camera.right + " t" + camera.top + " b" + camera.bottom));
        System.out.println("  route line " + (map.polylines.isEmpty() ? "none" : map.polylines.get(0).points));
    }
}
