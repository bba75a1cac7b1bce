package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import sqlserver.SqlServer;

// Starts the SQL Server stand-in with the tests' data around each test, and waits on the app's AsyncTasks
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected SqlServer server;

    @Before
    public void startServer() throws Exception {
        server = SqlServer.start("src/test/resources/fleet.sql");
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    // Runs the main looper until the condition holds (AsyncTasks run on their own threads)
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Runs the main looper until every AsyncTask started so far has handed back its result
    public static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits until the app has closed every connection it opened: the stand-in's database then holds two
    // sessions, its own and this query's
    public static void waitForClosedConnections() {
        waitFor(() -> {
            try {
                return "2".equals(query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Waits for the activity to start the next screen, and checks which
    public static Intent waitForStarted(Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    // What LoginScreen and AssetSelectionScreen store for driver 5 on vehicle 7 (see fleet.sql)
    public static void signedIn(String odo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("driverpincde", "5").putString("structureid", "1").putString("assetnocde", "7")
                .putString("regno", "CA123").putString("odo", odo).commit();
    }

    // The texts of a list's row, joined by " | "
    public static String row(ListView list, int position, int... ids) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    // The first column of the first row, or null
    public static String query(String sql) throws Exception {
        try (Connection db = DriverManager.getConnection(SqlServer.URL); Statement stmt = db.createStatement()) {
            ResultSet rs = stmt.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public static void update(String sql) throws Exception {
        try (Connection db = DriverManager.getConnection(SqlServer.URL); Statement stmt = db.createStatement()) {
            stmt.executeUpdate(sql);
        }
    }
}
