/*
 * Tests FuelOrders, which lists the vehicle's live fuel orders and lets the driver record the
 * odometer and quantity for one. launchLoaded signs in and waits for the list's adapter; the tests
 * then click an order, fill its dialog, and check both the list and the FuelOrder table. Stopping
 * the server mid-test shows the failure toasts of update and of load.
 */
package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FuelOrdersTest extends TestSupport {
    private static String row(ListView list, int position) {
        return TestSupport.row(list, position, R.id.txtOrderNum, R.id.txtOrderSite, R.id.txtOrderQty);
    }

    private FuelOrders launchLoaded() {
        signedIn("1000");
        FuelOrders screen = launch(FuelOrders.class);
        waitFor(() -> screen.orders.getAdapter() != null);
        return screen;
    }

    @Test
    public void liveOrderTakesOdometerAndQuantityThenLeavesTheList() throws Exception {
        FuelOrders screen = launchLoaded();
        ListView list = screen.orders;
        assertEquals(2, list.getAdapter().getCount());
        // Orders are listed highest number first, and a quantity can be the text Full.
        assertEquals("102 | Beitbridge Fuel | Full", row(list, 0));
        assertEquals("101 | Sasolburg Truck Stop | 200", row(list, 1));
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = latestDialog();
        Button save = dialog.findViewById(R.id.btnSave);
        ((EditText) dialog.findViewById(R.id.txtOdo)).setText("1200");
        save.performClick();
        // Save is refused while either field is empty.
        assertEquals("Please enter all values", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txtQty)).setText("180");
        save.performClick();
        waitForToast("Values successfully updated!");
        // The updated order drops out of the reloaded list, leaving only 102.
        waitFor(() -> list.getAdapter().getCount() == 1 && row(list, 0).startsWith("102"));
        // The quantity is stored with two decimals, and the signed-in driver 5 is recorded on the
        // order.
        assertEquals("1200 180.00 5", query("SELECT VehicleOdo || ' ' || VehicleQty || ' ' || DriverPinCde FROM FuelOrder WHERE FuelOrderNum = 101"));
        screen.Back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutTheServerLoadAndUpdateSaySo() throws Exception {
        FuelOrders screen = launchLoaded();
        server.stop();
        // Clearing the field keeps stopServer from stopping the server a second time.
        server = null;
        screen.orders.performItemClick(null, 1, 1);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.txtOdo)).setText("1200");
        ((EditText) dialog.findViewById(R.id.txtQty)).setText("180");
        dialog.findViewById(R.id.btnSave).performClick();
        waitForToast("An error occurred!");
        // A fresh launch tries to load without the server and shows a different toast from the
        // update's.
        launch(FuelOrders.class);
        waitForToast("Check Internet Access!");
    }

    @Test
    public void noLiveOrdersShowsThePlaceholder() throws Exception {
        // With OrderStatus 1 on every order none is live; the placeholder row puts Today in the
        // number column and leaves the quantity empty.
        update("UPDATE FuelOrder SET OrderStatus = 1");
        FuelOrders screen = launchLoaded();
        assertEquals(1, screen.orders.getAdapter().getCount());
        assertEquals("Today | No live fuel orders for this vehicle | ", row(screen.orders, 0));
    }
}
