/*
 * Shows the live fuel orders for the vehicle saved in the "userInfo" preferences and lets the
 * driver record an odometer reading and quantity against one of them. onCreate reads the
 * preferences, wires the list and Back button, then starts OrderAsyncTask, which queries the
 * database off the UI thread into its own list and then hands that list to a fresh
 * OnlyListAdapter. Tapping a row opens a dialog; Save copies the inputs into fields and runs
 * UpdateAsyncTask, which calls a stored procedure and, on success, reloads the orders. The tasks
 * and the UI share state only through activity fields such as update, Odo, Qty and Order.
 */
package za.co.welrenex.driverapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class FuelOrders extends AppCompatActivity {
    Connection con;
    /**
     * Database login values passed to generics.connectionclass on every query; each query opens
     * its own connection and closes it in a finally block.
     */
    String un,pass,db,ip;
    Generics generics = new Generics();
    AlertDialog dialog;
    Button Back;
    ListView orders;
    private List<FuelOrderClass> listActiveOrders = new ArrayList<FuelOrderClass>();
    ProgressBar progress;
    /**
     * The first three hold the values read by displayData; Odo, Qty and Order hold the inputs of
     * the last Save, which UpdateAsyncTask reads from its background thread.
     */
    String structureid = "", driver = "", asset = "", value = "",Odo = "",Qty = "",Order = "";
    /**
     * update is set by UpdateFuel and cleared once UpdateAsyncTask has reported it; hasOrders
     * marks that the current load found at least one row and is cleared at the end of each load.
     */
    Boolean update = false, hasOrders = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_orders);
        // Must run before OrderAsyncTask starts, because the order query filters on asset and
        // structureid.
        displayData();
        // Found before any task starts, since each task's onPreExecute shows this bar.
        progress = (ProgressBar) findViewById(R.id.progress);
        orders = (ListView) findViewById(R.id.listActiveOrders);
        orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FuelOrderClass clickedFuelOrder = listActiveOrders.get(i);
                //The placeholder row of no live orders has no order to update
                if (clickedFuelOrder.getKey().equals("Today")) {
                    return;
                }
                // Kept in a field because the Save listener below reads it later to know which
                // order to update.
                value = clickedFuelOrder.getKey();

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(FuelOrders.this);
                View mView = getLayoutInflater().inflate(
                        R.layout.dialog_fuel_order, null);
                Button mSave = (Button) mView.findViewById(R.id.btnSave);
                ImageButton mBack = (ImageButton) mView.findViewById(R.id.btnBack);
                final EditText mOdo = (EditText) mView.findViewById(R.id.txtOdo);
                final EditText mQty = (EditText) mView.findViewById(R.id.txtQty);

                mBuilder.setView(mView);
                dialog = mBuilder.create();
                mBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                mSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both inputs must be non-empty; otherwise a toast asks for all values and
                        // the dialog stays open.
                        if (!mOdo.getText().toString().equals("") && !mQty.getText().toString().equals("")) {
                            // Apostrophes are stripped from both inputs before they are stored, so
                            // 12'345 becomes 12345.
                            Odo = mOdo.getText().toString().replace("'", "");
                            Qty = mQty.getText().toString().replace("'", "");
                            Order = value;
                            // The dialog closes as soon as the task starts; the outcome is
                            // reported later by the task's toast.
                            new UpdateAsyncTask().execute();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(FuelOrders.this, "Please enter all values", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });

        Back = (Button) findViewById(R.id.btnBack);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // First load of the order list; UpdateAsyncTask starts this same task again after a
        // successful update.
        new OrderAsyncTask().execute();
    }

    /**
     * Reads the values under "structureid", "driverpincde" and "assetnocde"; each falls back to an
     * empty string when its key is absent.
     */
    public void displayData(){
        SharedPreferences sharedPref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        structureid = sharedPref.getString("structureid", "");
        driver = sharedPref.getString("driverpincde", "");
        asset = sharedPref.getString("assetnocde", "");
    }

    /**
     * Runs on UpdateAsyncTask's background thread. The procedure receives quantity, driver,
     * odometer and order number in that order, so swapping the setString calls changes what it
     * gets. Success is judged only by the procedure returning at least one row, which sets update;
     * no connection or any exception leaves update false.
     */
    private void UpdateFuel(String Odo,String Qty,String Order){
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con != null) {
                String data = "exec pr_a_da_driver_fuel_update ?, ?, ?, ?";
                PreparedStatement stmt = con.prepareStatement(data);
                stmt.setString(1, Qty);
                stmt.setString(2, driver);
                stmt.setString(3, Odo);
                stmt.setString(4, Order);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    update = true;
                }
            }
        } catch (Exception ex) {
        } finally {
            // Runs on every path, so the connection opened for this update is always handed to
            // close.
            generics.close(con);
        }
    }

    /**
     * Fills the given list with live orders, highest order number first. An order counts as live
     * here when it has no odometer reading, status 0, a vendor whose status is 'A', the saved
     * asset, and a structure that fn_gettop resolves to the same idclient as the saved structure
     * id. Runs on OrderAsyncTask's background thread, so it adds rows to the list and leaves the
     * views alone.
     */
    private void populateFuelOrders(List<FuelOrderClass> found) {
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con == null) {
                //Show the toast on the UI thread; this runs on a background thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Check Internet Access!", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // The quantity column is 'Full' when FullTank is 1; otherwise it is OrderQuantity
                // or, if that is null, vehicle plus trailer quantity with nulls as 0. For example,
                // a null OrderQuantity with VehicleQty 150 and a null TrailerQty gives "150".
                String sql = "SELECT AssetRegistration.RegistrationNo, AssetRegistration.AssetNoCde, TankSize, DepotStructureID, Convert(Date,dbo.FuelOrder.[OrderGenDate]) OrderGenDate , dbo.FuelVendor.[Sitename] SiteName, dbo.FuelOrder.[FuelOrderNum] FuelOrderNum,\n" +
                        "CASE\n" +
                        "WHEN FullTank = 1\n" +
                        "THEN 'Full'\n" +
                        "ELSE\n" +
                        "rtrim(convert(varchar(20),isnull(OrderQuantity,isnull(VehicleQty,0)+isnull(TrailerQty,0))))\n" +
                        "END as VehicleQty\n" +
                        "FROM [Fleet].[dbo].[FuelOrder]\n" +
                        "INNER JOIN [Fleet].[dbo].[FuelVendor] ON dbo.FuelOrder.VendorCDE = dbo.FuelVendor.VendorCDE\n" +
                        "INNER JOIN dbo.AssetRegistration ON dbo.FuelOrder.[AssetNoCDE]=dbo.AssetRegistration.[AssetNoCDE]\n" +
                        "WHERE VehicleOdo is null and AssetRegistration.AssetNoCde=? and " +
                        "((Select idclient from fn_gettop(Structureid))=(Select idclient from fn_gettop(?))) and " +
                        "dbo.FuelOrder.[OrderStatus]=0 and dbo.FuelOrder.VendorCDE is not null and dbo.FuelVendor.VendorStatCDE = 'A'\n" +
                        "order by FuelOrderNum Desc";
                PreparedStatement stmt = con.prepareStatement(sql);
                stmt.setString(1, asset);
                stmt.setString(2, structureid);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    hasOrders = true;
                    // Each row becomes a FuelOrderClass holding the order number as its key, the
                    // site name and the quantity text.
                    found.add(new FuelOrderClass(
                            rs.getString("FuelOrderNum"),
                            rs.getString("SiteName"),
                            rs.getString("VehicleQty")));
                }
                // With no rows, one placeholder row is added so the list shows a message instead
                // of staying empty.
                if(!hasOrders){
                    found.add(new FuelOrderClass(
                            "Today",
                            "No live fuel orders for this vehicle",
                            ""));
                }
                // Cleared so the next reload starts with no row found and can show the placeholder
                // again.
                hasOrders = false;
            }
        } catch (Exception ex) {
        } finally {
            generics.close(con);
        }
    }

    /**
     * A new adapter is built on each load, so it wraps whichever list listActiveOrders points to
     * at that moment.
     */
    private void populateFuelOrderList(){
        ArrayAdapter<FuelOrderClass> Adapter = new OnlyListAdapter();
        ListView list = (ListView) findViewById(R.id.listActiveOrders);
        list.setAdapter(Adapter);
    }

    /**
     * Sends the Save dialog's values through UpdateFuel and reports the outcome on the UI thread.
     */
    public class UpdateAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the orders are reloaded so the list reflects the update.
            if(update){
                Toast.makeText(getApplicationContext(),"Values successfully updated!",Toast.LENGTH_SHORT).show();
                new OrderAsyncTask().execute();
            } else {
                Toast.makeText(getApplicationContext(),"An error occurred!",Toast.LENGTH_SHORT).show();
            }
            // Cleared so a later update starts from false and cannot be reported as a success by
            // mistake.
            update = false;
            progress.setVisibility(View.INVISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            UpdateFuel(Odo,Qty,Order);
            return null;
        }
    }
    public class OrderAsyncTask extends AsyncTask<String, String, String> {
        //The orders are read into a list of the task's own, which the list view shows once the task is done
        private List<FuelOrderClass> found = new ArrayList<FuelOrderClass>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The list is swapped and the adapter rebuilt here on the UI thread, only after the
            // background query has finished adding rows.
            listActiveOrders = found;
            populateFuelOrderList();
            progress.setVisibility(View.INVISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            populateFuelOrders(found);
            return null;
        }
    }

    /**
     * Draws each order into a fuelorderlayout row, reusing the recycled row view when one is
     * passed in.
     */
    private class OnlyListAdapter extends ArrayAdapter<FuelOrderClass> {
        public OnlyListAdapter() {
            super(getApplicationContext(), R.layout.fuelorderlayout, listActiveOrders);
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View itemView = view;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.fuelorderlayout, parent, false);
            }
            // Reads the activity field, which is the list this adapter was built with, because
            // onPostExecute swaps the list and builds the adapter together.
            FuelOrderClass currentFuelOrder = listActiveOrders.get(position);

            TextView OrderNum = (TextView) itemView.findViewById(R.id.txtOrderNum);
            OrderNum.setText(currentFuelOrder.getKey());
            TextView OrderSite = (TextView) itemView.findViewById(R.id.txtOrderSite);
            OrderSite.setText(currentFuelOrder.getSiteName());
            TextView OrderQty = (TextView) itemView.findViewById(R.id.txtOrderQty);
            OrderQty.setText(currentFuelOrder.getQuantity());

            return itemView;
        }
    }
}
