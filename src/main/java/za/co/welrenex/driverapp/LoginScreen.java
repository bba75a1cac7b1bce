package za.co.welrenex.driverapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class LoginScreen extends AppCompatActivity {
    //Declare variables and widgets
    ProgressBar progress;
    Connection con;
    Generics generics = new Generics();
    String un, pass, db, ip;
    Boolean internet = false, login = false;
    EditText Username, Password;
    Button Login;
    CheckBox RememberUser;

    //Triggered when activity is created to execute the instructions below
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Set a layout to be used in the activity
        setContentView(R.layout.activity_login_screen);
        declareWidgets();
        displayData(null);

        //Listen for click on buttons
        RememberUser.setOnClickListener(new View.OnClickListener() {
            //When check box is clicked on
            @Override
            public void onClick(View v) {
                //If checked save values into shared preferences, else forget them
                if (RememberUser.isChecked()) {
                    saveInfo();
                } else {
                    getSharedPreferences("logindata", MODE_PRIVATE).edit().clear().apply();
                }
            }
        });

        //Call method to handle onclick
        buttonListener();
    }

    //Method to find and store variables
    public void declareWidgets() {
        progress = (ProgressBar) findViewById(R.id.progress);
        Login = (Button) findViewById(R.id.btnLogin);
        Username = (EditText) findViewById(R.id.txtUserID);
        Password = (EditText) findViewById(R.id.txtPassword);
        RememberUser = (CheckBox) findViewById(R.id.rememberUsername);
    }

    //Method to handle listener for buttons on LoginScreen.java
    public void buttonListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //When login is clicked, run the login check in the background
                if (v.equals(Login)) {
                    new LoginAsyncTask().execute();
                }
            }
        };
        Login.setOnClickListener(listener);
    }

    //Method called when login button is clicked on
    private void checkLogin() {
        //Check if username is available
        if (!Username.getText().toString().equals("null") && !Username.getText().toString().equals("NULL")) {
            try {
                //Connect to online database
                con = generics.connectionclass(un, pass, db, ip);
                //Flag a missing connection if unsuccessful
                if (con == null) {
                    internet = false;
                } else {
                    //Check if user login is correct
                    String query = "SELECT * FROM Driver WHERE Username=? and Password=?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Username.getText().toString());
                    stmt.setString(2, Password.getText().toString());
                    ResultSet rs = stmt.executeQuery();
                    internet = true;
                    //Continue if user details are correct
                    if (rs.next()) {
                        login = true;
                        //Add retrieved values to the shared preferences so that this will only have to be done once per login
                        SharedPreferences sharedPref = getSharedPreferences("userInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("driverpincde", rs.getString("DriverPinCDE"));
                        editor.putString("driverpin", rs.getString("DriverPIN"));
                        editor.putString("structureid", rs.getString("StructureID"));
                        editor.putString("username", rs.getString("Username"));
                        editor.putString("password", rs.getString("Password"));
                        editor.apply();

                    }
                }
            } catch (Exception e) {

            } finally {
                generics.close(con);
            }
        } else {
            //Show a toast if username is invalid; this runs on a background thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginScreen.this, "Invalid username or password!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //Custom class for asynchronous tasks so that checkLogin method can be run in background
    public class LoginAsyncTask extends AsyncTask<String, String, String> {
        //Called before running background task
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        //Called to process data after running background task
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            //Proceed to AssetSelectionScreen if parameters are met, else show error message
            if (internet) {
                if (login) {
                    //Remember the name and password that logged in while remember me is ticked
                    if (RememberUser.isChecked()) {
                        saveInfo();
                    }
                    startActivity(new Intent(getApplicationContext(), AssetSelectionScreen.class));
                    finish();
                } else {
                    Toast.makeText(LoginScreen.this, "You do not have sufficient permission to access this application!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Check your internet access!", Toast.LENGTH_SHORT).show();
            }
            internet = false;
            progress.setVisibility(View.INVISIBLE);
        }

        //Background task to be executed
        @Override
        protected String doInBackground(String... params) {
            //Call check login method
            checkLogin();
            return null;
        }
    }

    //Method used to save username and password when remember me check box is ticked
    public void saveInfo(){
        //Save username and passwords in shared preferences
        SharedPreferences sharedPref = getSharedPreferences("logindata", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("username", Username.getText().toString());
        editor.putString("password", Password.getText().toString());
        editor.apply();
    }

    //Method used to retrieve saved login data from shared preferences
    public void displayData(View view) {
        //Retrieve username and password from shared preferences
        SharedPreferences sharedPref = getSharedPreferences("logindata", MODE_PRIVATE);
        String name = sharedPref.getString("username", "");
        String pw = sharedPref.getString("password", "");

        //Display them on text boxes
        Username.setText(name);
        Password.setText(pw);
    }
}
