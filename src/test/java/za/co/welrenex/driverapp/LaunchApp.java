package za.co.welrenex.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Not one of the tests: launches the app under Robolectric against a SQL Server stand-in that is already
// running (see README), from the splash screen to the login screen, and logs in with -Dusername -Dpassword
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent intent = TestSupport.waitForStarted(splash, LoginScreen.class);
        System.out.println("SplashScreen opened LoginScreen");
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
        if (System.getProperty("username") != null) {
            login.Username.setText(System.getProperty("username"));
            login.Password.setText(System.getProperty("password"));
            login.Login.performClick();
            TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
            Intent next = shadowOf(login).peekNextStartedActivity();
            System.out.println(next != null ? "LoginScreen opened " + next.getComponent().getShortClassName()
                    : "LoginScreen said: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
