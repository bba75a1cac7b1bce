/*
 * Tests ChecklistScreen and IncidentCommentPopup with a driver signed in on vehicle 7 at odometer
 * 1000 through signedIn. The checklist tests wait for the list's adapter, which shows the items
 * have loaded, tick or submit, and then read the Logsheet and CheckListChecked tables directly to
 * see what Submit wrote. One test drops a stored procedure to make the logsheet insert fail, and
 * one switches to vehicle 8, for which no checklist is available.
 */
package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChecklistScreenTest extends TestSupport {
    @Test
    public void submitOpensALogsheetAndStoresEveryItemTicked() throws Exception {
        signedIn("1000");
        ChecklistScreen screen = launch(ChecklistScreen.class);
        ListView list = screen.findViewById(R.id.listChecklist);
        waitFor(() -> list.getAdapter() != null);
        // Vehicle 7 has three checklist items, with Lights at position 1.
        assertEquals(3, list.getAdapter().getCount());
        View lights = list.getAdapter().getView(1, null, list);
        assertEquals("Lights", ((TextView) lights.findViewById(R.id.txtChecklistItem)).getText().toString());
        ((CheckBox) lights.findViewById(R.id.checkPositive)).performClick();
        screen.Submit.performClick();
        waitForStarted(screen, StandbyScreen.class);
        // The logsheet Submit opened is found by driver, vehicle, opening odometer 1000 and an
        // empty DateBack; its LogID links the stored items.
        String log = query("SELECT LogID FROM Logsheet WHERE DriverPinCde = 5 AND AssetNoCde = 7 AND OpenOdo = 1000 AND DateBack IS NULL");
        // All three items are stored under checklist 1, not only the ticked one; CheckValue 1
        // marks the ticked Lights item.
        assertEquals("3", query("SELECT COUNT(*) FROM CheckListChecked WHERE LogCde = " + log + " AND ListCde = 1"));
        assertEquals("12", query("SELECT CheckedItem FROM CheckListChecked WHERE LogCde = " + log + " AND CheckValue = 1"));
        waitForClosedConnections();
    }

    @Test
    public void failedLogsheetStoresNoItems() throws Exception {
        signedIn("1000");
        // Without pr_a_da_NewLogsheetEntry no logsheet can be opened, and Submit then stores no
        // checklist items either.
        update("DROP ALIAS pr_a_da_NewLogsheetEntry");
        ChecklistScreen screen = launch(ChecklistScreen.class);
        ListView list = screen.findViewById(R.id.listChecklist);
        waitFor(() -> list.getAdapter() != null);
        screen.Submit.performClick();
        waitForToast("Check your internet access!");
        // Lets every task queued so far hand back its result, so the checks below cannot pass
        // merely because the work has not run yet.
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("0", query("SELECT COUNT(*) FROM CheckListChecked"));
    }

    @Test
    public void vehicleWithoutChecklistStillGetsItsLogsheet() throws Exception {
        signedIn("1000");
        // Changing only assetnocde to 8 makes the screen open the logsheet by itself and go
        // straight to StandbyScreen, with no Submit pressed.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("assetnocde", "8").commit();
        ChecklistScreen screen = launch(ChecklistScreen.class);
        waitForStarted(screen, StandbyScreen.class);
        assertEquals("No checklist available for this vehicle!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("SELECT COUNT(*) FROM Logsheet WHERE DriverPinCde = 5 AND AssetNoCde = 8 AND OpenOdo = 1000"));
    }

    @Test
    public void commentButtonOpensTheIncidentPopupAndBackReturnsToLogin() {
        signedIn("1000");
        ChecklistScreen screen = launch(ChecklistScreen.class);
        screen.Comment.performClick();
        waitForStarted(screen, IncidentCommentPopup.class);
        // Both clicks are on the same activity; waitForStarted takes each started intent off the
        // queue, so this check sees only the result of Back.
        screen.Back.performClick();
        waitForStarted(screen, LoginScreen.class);
    }

    @Test
    public void incidentCommentIsStoredAndThePopupCloses() throws Exception {
        // The popup needs no signed-in preferences; Report stores the comment in IncidentDetail,
        // confirms with a toast and finishes the popup.
        IncidentCommentPopup popup = launch(IncidentCommentPopup.class);
        popup.Comment.setText("Cracked windscreen");
        popup.Report.performClick();
        waitForToast("Comment successfully reported!");
        assertTrue(popup.isFinishing());
        assertEquals("Cracked windscreen", query("SELECT Comment FROM IncidentDetail"));
    }
}
