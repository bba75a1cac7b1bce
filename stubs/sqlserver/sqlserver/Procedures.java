// Stand-in for the Fleet database's stored procedures and its function fn_gettop, each doing on the
// tables what the driver app expects of it. SqlServer registers every public method in H2 under its name.
package sqlserver;

import org.h2.tools.SimpleResultSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class Procedures {
    // One row: LogID 1 when the driver has an open (not closed back) logsheet on the vehicle, else 0
    public static ResultSet pr_a_da_CheckLogsheetEntry(Connection conn, String driver, String asset) throws SQLException {
        return query(conn, "SELECT CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END AS LogID FROM Logsheet "
                + "WHERE DriverPinCde = ? AND AssetNoCde = ? AND DateBack IS NULL", driver, asset);
    }

    // Opens a logsheet for the driver on the vehicle at the given odometer and returns its LogID
    public static ResultSet pr_a_da_NewLogsheetEntry(Connection conn, String driver, String asset, String odo) throws SQLException {
        if (columnsOnly(conn)) {
            return row("LogID", null);
        }
        PreparedStatement stmt = prepare(conn, "INSERT INTO Logsheet (DriverPinCde, AssetNoCde, OpenOdo, DateOut) VALUES (?, ?, ?, getdate())",
                Statement.RETURN_GENERATED_KEYS, driver, asset, odo);
        stmt.executeUpdate();
        ResultSet keys = stmt.getGeneratedKeys();
        keys.next();
        return row("LogID", keys.getInt(1));
    }

    // The items of the checklist linked to the vehicle
    public static ResultSet pr_a_da_getChecklistValues(Connection conn, String asset) throws SQLException {
        return query(conn, "SELECT q.ListCde AS listid, q.CheckCde, q.CheckList FROM CheckAssetLink l "
                + "INNER JOIN CheckListQuery q ON q.ListCde = l.ListCde WHERE l.AssetNoCde = ? ORDER BY q.CheckCde", asset);
    }

    // Stores the quantity, driver and odometer on the fuel order, which takes it off the live orders
    public static ResultSet pr_a_da_driver_fuel_update(Connection conn, String qty, String driver, String odo, String order) throws SQLException {
        if (columnsOnly(conn)) {
            return row("Updated", null);
        }
        return row("Updated", prepare(conn, "UPDATE FuelOrder SET VehicleQty = ?, DriverPinCde = ?, VehicleOdo = ? WHERE FuelOrderNum = ?",
                Statement.NO_GENERATED_KEYS, qty, driver, odo, order).executeUpdate());
    }

    // One row per province that has supplier sites
    public static ResultSet pr_a_ca_KFNSupplierDetails(Connection conn) throws SQLException {
        return query(conn, "SELECT DISTINCT ProvinceDesc FROM FuelVendor WHERE ProvinceDesc IS NOT NULL ORDER BY ProvinceDesc");
    }

    // The supplier sites of a province
    public static ResultSet pr_a_ca_KFNSupplierDetailsIndepth(Connection conn, String province) throws SQLException {
        return query(conn, "SELECT Sitename, OperatingHours, SiteArea, ProvinceDesc, Address01, VendorTelNo FROM FuelVendor "
                + "WHERE ProvinceDesc = ? ORDER BY Sitename", province);
    }

    // Every supplier site with its position
    public static ResultSet pr_a_ca_KFNTrackSupplierMap(Connection conn) throws SQLException {
        return query(conn, "SELECT Sitename, Latitude, Longitude, CrossBorder FROM FuelVendor ORDER BY Sitename");
    }

    // The top of the structure's parent chain (fn_gettop's idclient)
    public static Integer fn_gettop(Connection conn, Integer structure) throws SQLException {
        Integer top = structure;
        while (top != null) {
            ResultSet rs = query(conn, "SELECT ParentID FROM Structure WHERE StructureID = ?", top);
            if (!rs.next() || rs.getObject(1) == null) {
                break;
            }
            top = rs.getInt(1);
        }
        return top;
    }

    // H2 first calls a function that returns a result set with this connection, to learn its columns
    private static boolean columnsOnly(Connection conn) throws SQLException {
        return conn.getMetaData().getURL().equals("jdbc:columnlist:connection");
    }

    private static ResultSet row(String column, Integer value) {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn(column, Types.INTEGER, 10, 0);
        if (value != null) {
            rs.addRow(value);
        }
        return rs;
    }

    private static ResultSet query(Connection conn, String sql, Object... values) throws SQLException {
        return prepare(conn, sql, Statement.NO_GENERATED_KEYS, values).executeQuery();
    }

    private static PreparedStatement prepare(Connection conn, String sql, int keys, Object... values) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql, keys);
        for (int i = 0; i < values.length; i++) {
            stmt.setObject(i + 1, values[i]);
        }
        return stmt;
    }
}
