/*
 * Tests StandbyScreen: its four menu buttons each start their own screen, and Redo and SignOut ask
 * for a closing odometer, close the open logsheet and finish the screen. closeWith sets up an open
 * logsheet at 1000, drives either dialog through its empty-field check, and returns the finished
 * screen for the caller's own checks.
 */
package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StandbyScreenTest extends TestSupport {
    @Test
    public void menuButtonsOpenTheirScreens() {
        signedIn("1000");
        StandbyScreen screen = launch(StandbyScreen.class);
        assertNotNull(screen.pdfView);
        Button[] buttons = {screen.FuelOrder, screen.Log, screen.SupDet, screen.SupMap};
        Class<?>[] screens = {FuelOrders.class, DriverLogsheet.class, KFNSupplierDetails.class, KFNSupplierMap.class};
        // Each waitForStarted takes the started intent off the queue, so every pass sees only its
        // own button's screen.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            waitForStarted(screen, screens[i]);
        }
    }

    // Enters the odometer in the dialog that the button opens
    private StandbyScreen closeWith(boolean redo) throws Exception {
        signedIn("1000");
        // The logsheet the dialogs close, still open because it has no DateBack.
        update("INSERT INTO Logsheet (DriverPinCde, AssetNoCde, OpenOdo, DateOut) VALUES (5, 7, 1000, getdate())");
        StandbyScreen screen = launch(StandbyScreen.class);
        (redo ? screen.Redo : screen.SignOut).performClick();
        AlertDialog dialog = latestDialog();
        // Both dialogs share the txtRegKM field but confirm with different buttons.
        Button button = dialog.findViewById(redo ? R.id.btnContinue : R.id.btnsignout);
        button.performClick();
        assertEquals("Please enter an odometer reading!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txtRegKM)).setText("1500");
        button.performClick();
        // Finishing the screen shows the close has been handled, and the dialog is dismissed with
        // it.
        waitFor(screen::isFinishing);
        assertFalse(dialog.isShowing());
        // Closing writes CloseOdo together with both DateBack and TimeBack.
        assertEquals("1500", query("SELECT CloseOdo FROM Logsheet WHERE DateBack IS NOT NULL AND TimeBack IS NOT NULL"));
        return screen;
    }

    @Test
    public void redoChecklistClosesTheLogsheetAndOpensTheChecklist() throws Exception {
        StandbyScreen screen = closeWith(true);
        waitForStarted(screen, ChecklistScreen.class);
        // After Redo the closing reading becomes the new odo in userInfo, for the checklist that
        // follows.
        assertEquals("1500", screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("odo", null));
    }

    @Test
    public void redoWithoutTheServerStaysOnStandby() throws Exception {
        signedIn("1000");
        server.stop();
        // Clearing the field keeps stopServer from stopping the server a second time.
        server = null;
        StandbyScreen screen = launch(StandbyScreen.class);
        screen.Redo.performClick();
        ((EditText) latestDialog().findViewById(R.id.txtRegKM)).setText("1500");
        // The dialog is looked up again; latestDialog still returns the one Redo opened.
        latestDialog().findViewById(R.id.btnContinue).performClick();
        waitForToast("Check your internet access!");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void signOutClosesTheLogsheetAndTheScreen() throws Exception {
        closeWith(false);
    }
}
