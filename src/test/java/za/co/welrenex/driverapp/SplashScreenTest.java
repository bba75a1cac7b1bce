/*
 * Checks that SplashScreen reaches LoginScreen on its own, both straight away and after the
 * activity goes to the background and back.
 */
package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void fillsItsBarThenOpensLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestSupport.waitForStarted(splash, LoginScreen.class);
        ProgressBar bar = splash.findViewById(R.id.progressbar_splash);
        // When login starts, the bar stands one step short of TIME_IN_SPLASH, at TIME_IN_SPLASH
        // minus TIME_INCR_COUNTER.
        assertEquals(SplashScreen.TIME_IN_SPLASH - SplashScreen.TIME_INCR_COUNTER, bar.getProgress());
    }

    @Test
    public void goesOnAfterTheBackground() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        // Pausing, stopping, saving state and restarting must not halt the countdown that leads to
        // login.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
        TestSupport.waitForStarted(controller.get(), LoginScreen.class);
    }
}
