package za.co.welrenex.driverapp;

import android.os.StrictMode;
import android.util.Log;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Generics {
    //Open a jTDS connection to the company's SQL Server; a value the caller leaves null comes from generics.properties
    public Connection connectionclass(String user, String password, String database, String server) {
        //Allow network access on the main thread, which KFNSupplierMap needs
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            Properties settings = new Properties();
            try (InputStream in = Generics.class.getResourceAsStream("/generics.properties")) {
                settings.load(in);
            }
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection("jdbc:jtds:sqlserver://" + orSetting(server, settings, "ip")
                    + ";databaseName=" + orSetting(database, settings, "db")
                    + ";user=" + orSetting(user, settings, "un")
                    + ";password=" + orSetting(password, settings, "pass"));
        } catch (Exception e) {
            //The callers treat a null connection as no internet access
            Log.e("Generics", "No connection to the database", e);
            return null;
        }
    }

    //Close a connection from connectionclass, with its statements and result sets; a null one is skipped
    public void close(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
            Log.e("Generics", "Could not close the connection", e);
        }
    }

    private String orSetting(String value, Properties settings, String name) {
        return value != null ? value : settings.getProperty(name);
    }
}
