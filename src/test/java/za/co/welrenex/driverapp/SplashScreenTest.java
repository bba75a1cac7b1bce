package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void fillsItsBarThenOpensLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestSupport.waitForStarted(splash, LoginScreen.class);
        ProgressBar bar = splash.findViewById(R.id.progressbar_splash);
        assertEquals(SplashScreen.TIME_IN_SPLASH - SplashScreen.TIME_INCR_COUNTER, bar.getProgress());
    }
}
