/*
 * Lists site details by province. onCreate finds the widgets, starts SpinnerAsyncTask to load
 * province names from pr_a_ca_KFNSupplierDetails into the spinner, and installs the selection
 * listener. Each province choice stores its text and starts a DetailAsyncTask, which calls
 * pr_a_ca_KFNSupplierDetailsIndepth for that province in the background and then shows the rows
 * through a new MyListAdapter. Both tasks show the progress bar while they run.
 */
package za.co.welrenex.driverapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class KFNSupplierDetails extends AppCompatActivity {
    Connection con;
    String un,pass,db,ip;
    Generics generics = new Generics();
    /**
     * Rows for the province shown now; each DetailAsyncTask replaces this list with its own result
     * rather than adding to it.
     */
    private List<KFN_Site_Detail_Class> listKFNSuppliers = new ArrayList<KFN_Site_Detail_Class>();
    Spinner spinnerProvince;
    ProgressBar progress;
    /**
     * Province chosen last; populateSiteList reads it on the background thread.
     */
    String spinnerProvinceText = "";
    /**
     * Province names in the order the procedure returns them; this list backs the spinner adapter.
     */
    ArrayList<String> province = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kfnsupplier_details);
        // The widgets must be found before the task starts, because its onPreExecute uses
        // progress.
        declareWidgets();
        new SpinnerAsyncTask().execute();
        spinnerListener();
    }

    private void spinnerListener(){
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored before the task starts because the query reads this field, not a task
                // parameter. Once the adapter is set, the spinner reports its first province as
                // selected, so that province's sites load without a tap.
                spinnerProvinceText = spinnerProvince.getSelectedItem().toString();
                new DetailAsyncTask().execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    private void declareWidgets(){
        spinnerProvince = (Spinner)findViewById(R.id.spinnerProvince);
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * Appends each ProvinceDesc row to province without clearing it first, as it runs once per
     * onCreate. With no connection the list stays empty, the spinner shows nothing, and no site
     * query is started.
     */
    private void PopulateProvince() {
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con != null) {
                String data = "exec pr_a_ca_KFNSupplierDetails";
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(data);
                while (rs.next()) {
                    province.add(rs.getString("ProvinceDesc"));
                }
            }
        } catch (Exception ex) {
        } finally {
            generics.close(con);
        }
    }

    /**
     * Runs on the UI thread after PopulateProvince has finished adding names.
     */
    private void populateProvinceSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, province);
        spinnerProvince.setAdapter(adapter);
    }

    /**
     * Reads the sites for spinnerProvinceText into the task's own list. The columns are passed in
     * the order the constructor takes them: site name, hours, area, province, address, telephone
     * number.
     */
    private void populateSiteList(List<KFN_Site_Detail_Class> found) {
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con != null) {
                String data = "exec pr_a_ca_KFNSupplierDetailsIndepth ?";
                PreparedStatement stmt = con.prepareStatement(data);
                stmt.setString(1, spinnerProvinceText);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    found.add(new KFN_Site_Detail_Class(
                            rs.getString("Sitename"),
                            rs.getString("OperatingHours"),
                            rs.getString("SiteArea"),
                            rs.getString("ProvinceDesc"),
                            rs.getString("Address01"),
                            rs.getString("VendorTelNo")));
                }
            }
        } catch (Exception ex) {
        } finally {
            generics.close(con);
        }
    }

    /**
     * A fresh adapter per load, wrapping the list that listKFNSuppliers points to at that moment.
     */
    private void populateListView() {
        ArrayAdapter<KFN_Site_Detail_Class> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.listKFNSuppliers);
        list.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public class SpinnerAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            populateProvinceSpinner();
            progress.setVisibility(View.INVISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            PopulateProvince();
            return null;
        }
    }
    public class DetailAsyncTask extends AsyncTask<String, String, String> {
        //The sites are read into a list of the task's own, which the list view shows once the task is done
        private List<KFN_Site_Detail_Class> found = new ArrayList<KFN_Site_Detail_Class>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            listKFNSuppliers = found;
            populateListView();
            progress.setVisibility(View.INVISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            populateSiteList(found);
            return null;
        }
    }

    /**
     * Fills each kfnsitedetaillist row with the six site fields, reusing the recycled row view
     * when one is passed in.
     */
    private class MyListAdapter extends ArrayAdapter<KFN_Site_Detail_Class> {
        public MyListAdapter() {
            super(getApplicationContext(), R.layout.kfnsitedetaillist, listKFNSuppliers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.kfnsitedetaillist, parent, false);
            }

            // Reads the activity field, which is the list this adapter was built with, because the
            // list and the adapter are replaced together.
            KFN_Site_Detail_Class currentSite = listKFNSuppliers.get(position);
            TextView siteName = (TextView) itemView.findViewById(R.id.SUPtxtSitename);
            siteName.setText(currentSite.getSitename());

            TextView siteOperatingHours = (TextView) itemView.findViewById(R.id.SUPtxtOperatingHours);
            siteOperatingHours.setText(currentSite.getOperatingHours());

            TextView siteTelNo = (TextView) itemView.findViewById(R.id.SUPtxtVendorTelNo);
            siteTelNo.setText(currentSite.getSiteTelNo());

            TextView siteSiteArea = (TextView) itemView.findViewById(R.id.SUPtxtSiteArea);
            siteSiteArea.setText(currentSite.getSiteArea());

            TextView siteProvince = (TextView) itemView.findViewById(R.id.SUPtxtProvince);
            siteProvince.setText(currentSite.getProvince());

            TextView siteAddress = (TextView) itemView.findViewById(R.id.SUPtxtAddress);
            siteAddress.setText(currentSite.getAddress());

            return itemView;
        }
    }
}
