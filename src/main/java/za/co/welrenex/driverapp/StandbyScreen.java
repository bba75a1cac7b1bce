package za.co.welrenex.driverapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.itextpdf.text.Image;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class StandbyScreen extends AppCompatActivity {
    //Declare variables and widgets
    ProgressBar progress;

    //Declare database variables
    Connection con;
    Generics generics = new Generics();
    String un, pass, db, ip, structureid = "", driver = "", asset = "", odo = "", Odo = "";
    Boolean internet = false, done = false, redo = false;
    AlertDialog dialog, dialog5;
    Button FuelOrder, Redo, Log, SupDet, SupMap, SignOut, PDFTest;

    int REQUEST_CODE = 99;

    PDFView pdfView;
    File file;
    Image[] IMAGES;
    Bitmap bitmap;
    PdfDocument pdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standby_screen);
        //Display data and button onclick listener
        displayData();
        declareWidgets();
        ButtonListener();

    }

    //Method to declare widgets and store them into variables
    public void declareWidgets() {
        progress = (ProgressBar) findViewById(R.id.progress);
        FuelOrder = (Button) findViewById(R.id.btnfuelorder);
        Redo = (Button) findViewById(R.id.btnRedo);
        Log = (Button) findViewById(R.id.btnLogsheet);
        SupDet = (Button) findViewById(R.id.btnsuppliersdetails);
        SupMap = (Button) findViewById(R.id.btnsuppliersmap);
        SignOut = (Button) findViewById(R.id.btnsignout);
        PDFTest = (Button) findViewById(R.id.btnpdf);


        pdfView = (PDFView) findViewById(R.id.pdfViewer);
    }

    //Method to handle button clicks
    public void ButtonListener() {
        Redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(StandbyScreen.this);
                View mView = getLayoutInflater().inflate(R.layout.dialog_request, null);
                Button mContinue = (Button) mView.findViewById(R.id.btnContinue);
                final EditText mOdo = (EditText) mView.findViewById(R.id.txtRegKM);
                mBuilder.setView(mView);
                dialog = mBuilder.create();
                //Continue to complete close log if all values in dialog are filled in
                mContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOdo.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), "Please enter an odometer reading!", Toast.LENGTH_SHORT).show();
                        } else {
                            Odo = mOdo.getText().toString();
                            redo = true;

                            //Initialize async task to update log
                            new closeAsyncTask().execute();

                            //Update odo pref
                            SharedPreferences sharedPref = getSharedPreferences("userInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("odo", mOdo.getText().toString().replace("'", ""));
                            editor.apply();
                        }
                    }
                });

                dialog.show();
            }
        });


        Log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), DriverLogsheet.class));
            }
        });

        SupDet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), KFNSupplierDetails.class));
            }
        });
        SupMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), KFNSupplierMap.class));
            }
        });

        SignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Creating a dialog for sign out
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(StandbyScreen.this);
                View mView = getLayoutInflater().inflate(R.layout.dialog_sign_out, null);
                Button mSignOut = (Button) mView.findViewById(R.id.btnsignout);
                final EditText mOdo = (EditText) mView.findViewById(R.id.txtRegKM);
                mBuilder.setView(mView);
                dialog = mBuilder.create();
                //Continue to complete close log if all values in dialog are filled in
                mSignOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOdo.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), "Please enter an odometer reading!", Toast.LENGTH_SHORT).show();
                        } else {
                            Odo = mOdo.getText().toString();
                            redo = false;
                            //Initialize async task to update log
                            new closeAsyncTask().execute();
                        }
                    }
                });

                dialog.show();
            }
        });

        FuelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), FuelOrders.class));
            }
        });


    }

    private void CloseLogsheet() {
        try {
            //Connect to database to update logsheet
            con = generics.connectionclass(un, pass, db, ip);
            if (con == null) {
                //Flag a missing connection
                internet = false;
            } else {
                //Update the relevant driver, asset and date back to add an odometer reading
                String query = "UPDATE Logsheet SET DateBack=getdate(), TimeBack=getdate(), CloseOdo=? WHERE AssetNoCde=? and DriverPinCde=? and DateBack is null and TimeBack is null and CloseOdo is null " +
                        "SELECT * FROM Logsheet WHERE CloseOdo=? and AssetNoCde=? and DriverPinCde=?";
                //Fetch relevant data from the database for use in the application
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Odo);
                stmt.setString(2, asset);
                stmt.setString(3, driver);
                stmt.setString(4, Odo);
                stmt.setString(5, asset);
                stmt.setString(6, driver);
                ResultSet rs = stmt.executeQuery();
                //Flag the closed logsheet once it is found, so that the screen closes
                if (rs.next()) {
                    internet = true;
                    done = true;
                }
            }
        } catch (Exception e) {

        } finally {
            generics.close(con);
        }
    }

    //Method to retrieve stored data from shared preferences
    public void displayData() {
        //Added code to retrieve data from shared preference files
        SharedPreferences sharedPref = getSharedPreferences("userInfo", MODE_PRIVATE);
        structureid = sharedPref.getString("structureid", "");
        driver = sharedPref.getString("driverpincde", "");
        asset = sharedPref.getString("assetnocde", "");
        odo = sharedPref.getString("odo", "");
    }

    //Async task that calls methods to be run in background
    public class closeAsyncTask extends AsyncTask<String, String, String> {
        //Method used to execute instructions before background task is run
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        //Method called to retrieve data after background task
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            //Close the dialog and finish if done, opening the checklist after a redo, or show an error toast when there was no connection
            if (internet) {
                if (done) {
                    dialog.dismiss();
                    if (redo) {
                        startActivity(new Intent(getApplicationContext(), ChecklistScreen.class));
                    }
                    finish();
                }
                internet = false;
            } else {
                Toast.makeText(getApplicationContext(), "Check your internet access!", Toast.LENGTH_SHORT).show();
            }
            done = false;
            progress.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            CloseLogsheet();
            return null;
        }
    }
}
