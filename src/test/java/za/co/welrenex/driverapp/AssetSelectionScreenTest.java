/*
 * Drives AssetSelectionScreen through Robolectric against the database that TestSupport starts
 * fresh for each test, with driver 5 of structure 1 already logged in. Each test types a fleet or
 * registration number into Asset and presses Next, then, once the odometer step becomes visible,
 * types a reading and presses Continue. The assertions check which screen is started next, which
 * toast appears and what ends up in the userInfo preferences. Tests that need a particular
 * database state change it with update before driving the screen.
 */
package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AssetSelectionScreenTest extends TestSupport {
    private AssetSelectionScreen screen;

    /**
     * Writes only what a login leaves behind, so the screen opens at its vehicle step; commit,
     * unlike apply, makes the values readable before launch creates the activity.
     */
    @Before
    public void loggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("driverpincde", "5").putString("structureid", "1").commit();
        screen = launch(AssetSelectionScreen.class);
    }

    /**
     * Fills the vehicle field and presses Next, leaving the caller to wait for whatever follows.
     */
    private void choose(String vehicle) {
        screen.Asset.setText(vehicle);
        screen.Next.performClick();
    }

    /**
     * Gets past the vehicle step with F7, which the first test shows resolves to asset 7; it waits
     * for Odo because the odometer fields become visible only after the vehicle is found.
     */
    private void odometer(String odo) {
        choose("F7");
        waitFor(() -> screen.Odo.getVisibility() == View.VISIBLE);
        screen.Odo.setText(odo);
        screen.Continue.performClick();
    }

    @Test
    public void fleetNumberOfTheDriversClientAsksTheOdometerThenOpensTheChecklist() {
        choose("F7");
        waitFor(() -> screen.Odo.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.MessageOdo.getVisibility());
        assertEquals(View.VISIBLE, screen.OdoButtons.getVisibility());
        assertEquals(View.GONE, screen.Asset.getVisibility());
        assertEquals(View.GONE, screen.RegButtons.getVisibility());
        screen.Odo.setText("1000");
        screen.Continue.performClick();
        waitForStarted(screen, ChecklistScreen.class);
        assertEquals("7", screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("assetnocde", null));
        assertEquals("1000", screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("odo", null));
        waitForClosedConnections();
    }

    @Test
    public void openLogsheetOnTheVehicleGoesStraightToStandby() throws Exception {
        // An open logsheet for driver 5 on vehicle 7, with no DateBack, makes Continue skip the
        // checklist.
        update("INSERT INTO Logsheet (DriverPinCde, AssetNoCde, OpenOdo, DateOut) VALUES (5, 7, 900, getdate())");
        odometer("1000");
        waitForStarted(screen, StandbyScreen.class);
    }

    @Test
    public void failedLogsheetCheckStaysOnTheScreen() throws Exception {
        // Dropping pr_a_da_CheckLogsheetEntry makes the check fail on the server, which the screen
        // reports as lost internet access without moving on.
        update("DROP ALIAS pr_a_da_CheckLogsheetEntry");
        odometer("1000");
        waitForToast("Check your internet access!");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anotherClientsVehicleDoesNotExist() {
        // A number not found for the driver's client gives a toast and keeps the odometer step
        // hidden.
        choose("XY999");
        waitForToast("Asset does not exist!");
        assertEquals(View.GONE, screen.Odo.getVisibility());
    }

    @Test
    public void emptyFieldsAreRefused() {
        // Both empty-field toasts are read at once, without waiting on the looper, so these checks
        // happen before anything is sent to the database.
        choose("");
        assertEquals("Please enter a registration or fleet number before continuing!", ShadowToast.getTextOfLatestToast());
        odometer("");
        assertEquals("Please enter an odometer reading before continuing!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void bothBackButtonsReturnToLogin() {
        screen.BackReg.performClick();
        waitForStarted(screen, LoginScreen.class);
        // Relaunches so that Back is pressed on a fresh activity rather than one that has already
        // started LoginScreen.
        screen = launch(AssetSelectionScreen.class);
        screen.Back.performClick();
        waitForStarted(screen, LoginScreen.class);
    }
}
