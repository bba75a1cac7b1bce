/*
 * Tests LoginScreen against the users in the test database: a right password stores the driver's
 * details in userInfo and opens AssetSelectionScreen, while a wrong one or a stopped server gives
 * a toast. The RememberUser tests launch the screen again to see whether the name and password
 * come back, with the box ticked either before or after typing.
 */
package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

public class LoginScreenTest extends TestSupport {
    /**
     * Types both fields on a fresh screen and presses Login; the outcome comes later, so callers
     * wait for it.
     */
    private LoginScreen logIn(String user, String password) {
        LoginScreen screen = launch(LoginScreen.class);
        screen.Username.setText(user);
        screen.Password.setText(password);
        screen.Login.performClick();
        return screen;
    }

    @Test
    public void rightPasswordStoresTheDriverAndOpensTheVehicleScreen() {
        LoginScreen screen = logIn("john", "secret");
        waitForStarted(screen, AssetSelectionScreen.class);
        SharedPreferences info = screen.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Driver john is pin code 5 in structure 1, the same values signedIn and the other tests
        // put in by hand.
        assertEquals("5", info.getString("driverpincde", null));
        assertEquals("1234", info.getString("driverpin", null));
        assertEquals("1", info.getString("structureid", null));
        assertEquals("john", info.getString("username", null));
        assertEquals("secret", info.getString("password", null));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginScreen screen = logIn("john", "guess");
        waitForToast("You do not have sufficient permission to access this application!");
        // The password check refuses, so no screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void noServerMeansNoInternet() throws Exception {
        server.stop();
        // Clearing the field keeps stopServer from stopping the server a second time.
        server = null;
        logIn("john", "secret");
        waitForToast("Check your internet access!");
    }

    @Test
    public void rememberedNameAndPasswordFillTheFieldsNextTime() {
        LoginScreen screen = launch(LoginScreen.class);
        screen.Username.setText("john");
        screen.Password.setText("secret");
        // Ticking after typing is enough to remember the fields, without pressing Login.
        screen.RememberUser.performClick();
        LoginScreen next = launch(LoginScreen.class);
        assertEquals("john", next.Username.getText().toString());
        assertEquals("secret", next.Password.getText().toString());
    }

    @Test
    public void rememberTickedBeforeTypingSavesTheLoginAndUntickingForgetsIt() {
        LoginScreen screen = launch(LoginScreen.class);
        // Ticked before anything is typed, the remembered values come from the login that follows.
        screen.RememberUser.performClick();
        screen.Username.setText("john");
        screen.Password.setText("secret");
        screen.Login.performClick();
        waitForStarted(screen, AssetSelectionScreen.class);
        LoginScreen next = launch(LoginScreen.class);
        assertEquals("john", next.Username.getText().toString());
        assertEquals("secret", next.Password.getText().toString());
        // Two clicks on RememberUser leave the next launch with an empty password, so the
        // remembered password is cleared along the way.
        next.RememberUser.performClick();
        next.RememberUser.performClick();
        assertEquals("", launch(LoginScreen.class).Password.getText().toString());
    }
}
