/*
 * Tests DriverLogsheet, where a signed-in driver adds entries through the New dialog: a plain
 * comment, or an activity chosen from a spinner that may open a second dialog for fuel or for a
 * load's odometer. newEntry, save and pickLoad drive those dialogs and wait for the screen's
 * asynchronous work before returning, and save settles all tasks so that one save cannot overlap
 * the next. Results are checked in the list rows and directly in DriverLogsheetActivity and
 * LogisLHLoads.
 */
package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DriverLogsheetTest extends TestSupport {
    private DriverLogsheet screen;
    private ListView list;

    @Before
    public void open() {
        signedIn("1000");
        screen = launch(DriverLogsheet.class);
        list = screen.findViewById(R.id.listLogsheet);
        // Waits for both the list and the five spinner activities, since newEntry chooses
        // activities by their place in the spinner.
        waitFor(() -> list.getAdapter() != null && screen.activity.size() == 5);
        settle(); // the screen's tasks share one internet flag
    }

    // Opens New and chooses the activity at that place of the spinner
    private AlertDialog newEntry(int activity, String comment) {
        screen.New.performClick();
        // The dialog New just showed is the latest one.
        AlertDialog entry = latestDialog();
        ((EditText) entry.findViewById(R.id.txtComment)).setText(comment);
        Spinner spinner = entry.findViewById(R.id.spinActivities);
        // Selecting without animation takes effect at once; the screen records the choice in
        // Activity, mapping the prompt at place 0 to Comment Only, and the helper waits for that
        // before returning.
        spinner.setSelection(activity, false);
        waitFor(() -> screen.Activity.equals(spinner.getSelectedItem().equals("Choose Logsheet Activity") ? "Comment Only" : spinner.getSelectedItem()));
        return entry;
    }

    private void save(AlertDialog entry) {
        ((Button) entry.findViewById(R.id.btnSave)).performClick();
        // After the confirming toast, settling the tasks and clearing recorded toasts keeps the
        // next waitForToast from matching this save's toast.
        waitForToast("Insert Done!");
        settle();
        ShadowToast.reset();
    }

    private static void enter(AlertDialog dialog, int field, String value) {
        ((EditText) dialog.findViewById(field)).setText(value);
    }

    @Test
    public void commentsAndActivitiesAreListedNewestFirst() throws Exception {
        // An empty log shows a single placeholder row dated Today.
        assertEquals("Today | No logsheet activities yet!", row(list, 0, R.id.date, R.id.value));
        AlertDialog entry = newEntry(0, "");
        ((Button) entry.findViewById(R.id.btnSave)).performClick();
        // Place 0 with an empty comment is refused, with the toast shown at once.
        assertEquals("Please choose an activity or enter a comment! ", ShadowToast.getTextOfLatestToast());
        entry = newEntry(0, "Tyre pressure checked");
        save(entry);
        // Place 4 is Waiting, as the first row below shows; it opens no second dialog.
        save(newEntry(4, ""));
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The newer entry comes first, and each row shows its time as two-digit hours and minutes.
        assertTrue(row(list, 0, R.id.date, R.id.value).matches("\\d\\d:\\d\\d \\| Waiting"));
        assertTrue(row(list, 1, R.id.date, R.id.value).matches("\\d\\d:\\d\\d \\| Comment Only"));
        assertEquals("Tyre pressure checked", query("SELECT Comment FROM DriverLogsheetActivity WHERE Activity = 'Comment Only' AND DriverID = 5 AND AssetNoCde = 7"));
    }

    @Test
    public void fuelStopStoresOdometerAndVolume() throws Exception {
        // Place 1 is the fuel stop: choosing it opens a second dialog on top of the entry, which
        // is now the latest one.
        AlertDialog entry = newEntry(1, "");
        AlertDialog refuel = latestDialog();
        Button done = refuel.findViewById(R.id.btnSave);
        // The odometer is checked before the volume, so an empty form reports the odometer first.
        done.performClick();
        assertEquals("Please enter an odometer reading!", ShadowToast.getTextOfLatestToast());
        enter(refuel, R.id.txtOdo, "1100");
        done.performClick();
        assertEquals("Please enter a volume amount!", ShadowToast.getTextOfLatestToast());
        enter(refuel, R.id.txtVol, "250");
        done.performClick();
        save(entry);
        assertEquals("1100 250", query("SELECT Odo || ' ' || Volume FROM DriverLogsheetActivity WHERE Activity = 'Stopped For Fuel'"));
    }

    // Picks the active load at that place, enters the odometer and saves the entry
    private void pickLoad(int activity, int load, String odo) {
        AlertDialog entry = newEntry(activity, "");
        // Loading and offloading show the two active loads in screen.loads, and the helper waits
        // for both rows before clicking one.
        waitFor(() -> screen.loads.getAdapter() != null && screen.loads.getAdapter().getCount() == 2);
        // A click by position with a null view opens the odometer dialog for that load.
        screen.loads.performItemClick(null, load, load);
        AlertDialog meter = latestDialog();
        enter(meter, R.id.txtRegKM, odo);
        ((Button) meter.findViewById(R.id.btnsignout)).performClick();
        save(entry);
    }

    @Test
    public void loadingAndOffloadingMeterTheChosenLoad() throws Exception {
        // Place 2 is Loading: it sets MeterReading on L100 and stores the same reading as the
        // entry's Odo.
        pickLoad(2, 0, "1300");
        ListView loads = screen.loads;
        assertEquals("L100 | Johannesburg | Durban | Steel pipes | Fragile", row(loads, 0, R.id.txtLoad, R.id.txtFrom, R.id.txtTo, R.id.txtDescription, R.id.txtComment));
        View bare = loads.getAdapter().getView(1, null, loads);
        // The second load has no description or comment, so those rows are hidden rather than
        // shown empty.
        assertEquals(View.GONE, bare.findViewById(R.id.rowDescription).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.rowComment).getVisibility());
        assertEquals("1300", query("SELECT MeterReading FROM LogisLHLoads WHERE LoadOrder = 'L100'"));
        assertEquals("1300", query("SELECT Odo FROM DriverLogsheetActivity WHERE Activity = 'Loading'"));
        // An entry of another kind leaves the load's meter reading unchanged.
        save(newEntry(0, "Loaded"));
        assertEquals("1300", query("SELECT MeterReading FROM LogisLHLoads WHERE LoadOrder = 'L100'"));
        // Place 3 is Offloading on L101: it closes the meter at 1400, sets LHStatCde to 3 and
        // dates the delivery.
        pickLoad(3, 1, "1400");
        assertEquals("1400 3", query("SELECT MeterClose || ' ' || LHStatCde FROM LogisLHLoads WHERE LoadOrder = 'L101' AND DateLoadDelivered IS NOT NULL"));
        assertEquals("1", query("SELECT COUNT(*) FROM DriverLogsheetActivity WHERE Activity = 'Offloading'"));
    }
}
