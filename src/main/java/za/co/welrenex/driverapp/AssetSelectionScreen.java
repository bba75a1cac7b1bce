/*
 * Lets a driver pick a vehicle and enter its odometer reading, then sends them to the checklist or
 * the standby screen. Next strips apostrophes from the typed registration or fleet number and runs
 * AssetAsyncTask, whose checkAsset looks up the asset and stores assetnocde and regno in the
 * "userInfo" preferences. On success the screen swaps to odometer entry. Continue stores "odo" and
 * runs CheckLogsheetAsyncTask, whose checkLogsheet uses the driver and the asset code to choose
 * the next screen. Each task's background half writes the internet, valid and next flags, and its
 * onPostExecute reads them on the UI thread.
 */
package za.co.welrenex.driverapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class AssetSelectionScreen extends AppCompatActivity {

    ImageButton Back;
    ImageButton BackReg;
    Button Continue;
    Button Next;
    EditText Asset;
    EditText Odo;
    TableRow OdoButtons;
    TableRow RegButtons;
    TextView Message;
    TextView MessageOdo;
    ProgressBar progress;
    Connection con;
    String un,pass,db,ip;
    String structureid = "";
    String driver = "";
    String asset = "";
    Generics generics = new Generics();
    /**
     * Set on the worker thread and read in onPostExecute. internet is put back to false after
     * every task, so a run that throws before any query succeeds is reported as a connection
     * problem.
     */
    Boolean internet = false;
    Boolean valid = false;
    Boolean next = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_selection_screen);
        declareWidgets();
        displayData();
        buttonListener();
    }

    public void declareWidgets(){
        OdoButtons = (TableRow) findViewById(R.id.rowbuttons);
        RegButtons = (TableRow) findViewById(R.id.rowbuttons1);
        Back = (ImageButton) findViewById(R.id.btnBack);
        BackReg = (ImageButton) findViewById(R.id.btnBackReg);
        Continue = (Button) findViewById(R.id.btnContinue);
        Next = (Button) findViewById(R.id.btnNext);
        Asset = (EditText) findViewById(R.id.txtRegNo);
        Odo = (EditText) findViewById(R.id.txtRegKM);
        Message = (TextView) findViewById(R.id.txtmessage);
        MessageOdo = (TextView) findViewById(R.id.txtmessageOdo);
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    public void buttonListener(){
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.equals(Back)){
                    startActivity(new Intent(getApplicationContext(), LoginScreen.class));
                    finish();
                }
                else if(v.equals(BackReg)){
                    startActivity(new Intent(getApplicationContext(), LoginScreen.class));
                    finish();
                }
                else if(v.equals(Continue)){
                    // An empty reading stops here with a toast, so "odo" is never stored blank
                    // from this screen.
                    if(Odo.getText().toString().equals("")){
                        Toast.makeText(AssetSelectionScreen.this, "Please enter an odometer reading before continuing!", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // Apostrophes are removed both from the field and from the stored value,
                        // so "12'345" is saved as "12345".
                        Odo.setText(Odo.getText().toString().replace("'",""));
                        SharedPreferences sharedPref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("odo", Odo.getText().toString().replace("'",""));
                        editor.apply();
                        // checkLogsheet uses the asset field, which only checkAsset fills. The
                        // logsheet check therefore works on the vehicle from the last successful
                        // lookup.
                        new CheckLogsheetAsyncTask().execute();
                    }
                }
                else if(v.equals(Next)){
                    if(Asset.getText().toString().equals("")){
                        Toast.makeText(AssetSelectionScreen.this, "Please enter a registration or fleet number before continuing!", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // The stripped text is written back into the field because checkAsset
                        // reads it again from the EditText on the worker thread.
                        Asset.setText(Asset.getText().toString().replace("'",""));
                        new AssetAsyncTask().execute();
                    }
                }
            }
        };
        Back.setOnClickListener(buttonClickListener);
        BackReg.setOnClickListener(buttonClickListener);
        Continue.setOnClickListener(buttonClickListener);
        Next.setOnClickListener(buttonClickListener);
    }

    public class AssetAsyncTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(internet){
                // valid only becomes true when the lookup returned at least one row. On a
                // reachable database with no match the driver gets "Asset does not exist!" instead
                // of the internet toast.
                if(valid){
                    // The registration row is hidden and the odometer row is shown, so after this
                    // the driver can only go on with Continue or go back.
                    OdoButtons.setVisibility(View.VISIBLE);
                    RegButtons.setVisibility(View.GONE);
                    Message.setVisibility(View.GONE);
                    Asset.setVisibility(View.GONE);
                    Odo.setVisibility(View.VISIBLE);
                    MessageOdo.setVisibility(View.VISIBLE);
                }
                else{
                    Toast.makeText(AssetSelectionScreen.this, "Asset does not exist!", Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(getApplicationContext(), "Check your internet access!",Toast.LENGTH_SHORT).show();
            }

            internet = false;
            progress.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            checkAsset();
            return null;
        }
    }

    private void checkAsset() {
        try {
            con = generics.connectionclass(un,pass,db,ip);
            // A null connection is treated as having no network. internet stays false, so
            // onPostExecute shows the internet toast.
            if (con == null) {
                internet = false;
            } else {
                // Typed text is matched against either RegistrationNo or FleetNo. The row must
                // also belong to the client whose top structure, from fn_gettop, equals the
                // structureid saved at login. The LEFT JOINs keep assets that have no checklist
                // link.
                String query = "SELECT AssetRegistration.RegistrationNo, AssetRegistration.Assetnocde,CheckAssetLink.ListCde FROM AssetRegistration \n" +
                        "LEFT JOIN CheckAssetLink ON CheckAssetLink.Assetnocde=AssetRegistration.Assetnocde \n" +
                        "LEFT JOIN CheckListQuery ON CheckListQuery.ListCde=CheckAssetLink.ListCde \n" +
                        "WHERE (RegistrationNo='"+Asset.getText().toString().replace("'","")+"' or FleetNo='"+Asset.getText().toString().replace("'","")+"') \n" +
                        "and (select idclient from fn_gettop(AssetRegistration.Structureid))="+structureid;
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(query);
                // Set as soon as the query runs, whether or not a row comes back, so "no match"
                // and "no connection" are told apart.
                internet = true;
                if(rs.next()) {
                    valid = true;
                    // Only the first matching row is used. Its asset code is kept in memory for
                    // checkLogsheet and saved to preferences for later screens.
                    asset = rs.getString("AssetNoCDE");
                    SharedPreferences sharedPref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("assetnocde", rs.getString("AssetNoCDE"));
                    editor.putString("regno", rs.getString("RegistrationNo"));
                    editor.apply();
                    internet = true;
                }
            }
        }
        catch (Exception ex)
        {}
        finally {
            generics.close(con);
        }
    }

    public void displayData(){
        SharedPreferences sharedPref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        structureid = sharedPref.getString("structureid", "");
        driver = sharedPref.getString("driverpincde", "");
        // With no saved registration the field is left as laid out. Otherwise the last used
        // registration is prefilled so the driver can just press Next.
        if(sharedPref.getString("regno", "").equals("") || sharedPref.getString("regno", "") == null){

        }
        else{
            Asset.setText(sharedPref.getString("regno", ""));
        }
    }

    public class CheckLogsheetAsyncTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(internet){
                // next is true only when the procedure answered LogID "1". Any other value, or no
                // row at all, sends the driver to ChecklistScreen, so LogID "2" leads to the
                // checklist.
                if(next){
                    startActivity(new Intent(getApplicationContext(), StandbyScreen.class));
                    finish();
                }
                else{
                    startActivity(new Intent(getApplicationContext(), ChecklistScreen.class));
                    finish();
                }
            }
            else{
                Toast.makeText(getApplicationContext(), "Check your internet access!",Toast.LENGTH_SHORT).show();
            }

            internet = false;
            progress.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            checkLogsheet();
            return null;
        }
    }

    private void checkLogsheet(){
        try {
            con = generics.connectionclass(un,pass,db,ip);
            if (con == null) {
                internet = false;
            } else {
                // Driver PIN code and asset code are placed unquoted, as the procedure's two
                // arguments, in that order.
                String query = "exec pr_a_da_CheckLogsheetEntry "+driver+", "+asset;
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(query);
                internet = true;
                if(rs.next()){
                    internet = true;
                    if(rs.getString("LogID").equals("1")){
                        next = true;
                    }
                    else{
                        next = false;
                    }
                }
            }
        }
        catch (Exception ex){

        }
        finally {
            generics.close(con);
        }
    }
}
