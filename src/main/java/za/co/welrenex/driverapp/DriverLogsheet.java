/*
 * Shows today's logsheet entries for the driver and asset kept in shared preferences, and lets the
 * driver add entries, some of which also update a haul load record. onCreate reads the driver and
 * asset, then starts background tasks that fetch today's entries and the activity names. The New
 * button opens an entry dialog. The spinner choice there sets Activity and the action code, and
 * may open more dialogs for odometer and volume or for picking a load. Save then runs
 * loadAsyncTask, offloadAsyncTask or insertAsyncTask according to action. Load and offload chain
 * into an insert, and a successful insert chains into a list refresh. The steps pass data only
 * through fields such as internet, hasRows, insert, Odo, Volume, LoadID, Activity and Comment.
 */
package za.co.welrenex.driverapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DriverLogsheet extends AppCompatActivity {

    //Connection
    Generics generics = new Generics();
    /**
     * Shared by every database helper. Each helper opens it through generics.connectionclass and
     * closes it in its finally block, so no connection is kept between calls.
     */
    Connection con;
    String un, db, pass, ip;
    /**
     * Background helpers set internet to true once a connection was obtained, or once the update
     * ran. The list, loads, insert, load and offload tasks read it in onPostExecute and reset it
     * to false. activitiesLoaded plays the same role for the activity-names task.
     */
    Boolean internet = false, activitiesLoaded = false;
    /**
     * Activity names read from the LogsheetActivity table. The entry dialog's spinner adapter
     * wraps this list directly. Each PopulateActivities run appends to it.
     */
    ArrayList<String> activity = new ArrayList<>();
    /**
     * Rows shown in the main list. listAsyncTask replaces the whole list when it finishes.
     * MyListAdapter binds to the list object it sees at construction, so populateListView builds a
     * new adapter after each replacement.
     */
    private List<LogsheetClass> listLog = new ArrayList<>();
    /**
     * Loads offered in the load picker dialog. retrieveLoads clears and refills it.
     * LoadListAdapter and the picker's item-click listener both index into it by list position.
     */
    private List<LoadClass> listLoads = new ArrayList<>();

    //other
    ProgressBar progress;
    Button New;
    ImageButton Back;
    AlertDialog dialog;
    AlertDialog entryDialog;
    AlertDialog odoDialog;
    Spinner spinnerActivities;
    /**
     * driver and asset come from shared preferences and filter every query. Activity is the chosen
     * activity name. Comment is the typed comment with single quotes removed.
     */
    String driver, asset, Activity = "", Comment = "";
    /**
     * hasRows is set when retrieveLogsheet or retrieveLoads reads at least one row. insert is set
     * when the INSERT statement returned the new identity row.
     */
    Boolean hasRows = false, insert = false;
    /**
     * The odometer text from the refuel or load dialogs, bound as typed into the insert and the
     * load updates. insertAsyncTask clears it once its insert has finished.
     */
    String Odo = "";
    String Volume = "";
    /**
     * Chooses what Save runs: 1 for refuel, 2 for loading, 3 for offloading, 4 for any other named
     * activity, and 0 after an insert has finished. Codes 2 and 3 first update the load and then
     * insert. Every other code inserts directly.
     */
    Integer action = 0;
    /**
     * Number of the load picked in the picker; the load and offload UPDATE statements match it
     * against LoadOrder.
     */
    String LoadID = "";
    /**
     * The list view and progress bar of whichever load picker dialog was opened last. They are
     * reassigned on each opening and used by loadsAsyncTask.
     */
    ListView loads;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // displayData must run before the tasks start, because retrieveLogsheet binds driver and
        // asset. progress must be found first too, because execute() calls onPreExecute at once
        // and that shows the bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_logsheet);
        progress = (ProgressBar) findViewById(R.id.progress);
        //execute
        displayData();
        new listAsyncTask().execute();
        new activitiesAsyncTask().execute();
        New = (Button) findViewById(R.id.btnNew);
        Back = (ImageButton) findViewById(R.id.btnBack);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        New.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new entry dialog is built on every click. entryDialog keeps it so the Back
                // button and insertAsyncTask can dismiss it later.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(DriverLogsheet.this);
                View mView = getLayoutInflater().inflate(R.layout.activity_dialog, null);
                final Button mSave = (Button) mView.findViewById(R.id.btnSave);
                ImageButton mBack = (ImageButton) mView.findViewById(R.id.btnBack);
                final EditText mComment = (EditText) mView.findViewById(R.id.txtComment);
                final Spinner mActivity = (Spinner) mView.findViewById(R.id.spinActivities);
                mBuilder.setView(mView);
                entryDialog = mBuilder.create();
                // The spinner shows whatever names PopulateActivities has added by the time the
                // dialog opens.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.spinner_item, activity);
                mActivity.setAdapter(adapter);
                mActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The spinner also calls this listener for the item selected when it is
                        // first laid out. The placeholder maps to "Comment Only", which Save
                        // treats as no activity chosen.
                        if (mActivity.getSelectedItem().toString().equals("Choose Logsheet Activity")) {
                            Activity = "Comment Only";
                        } else if (mActivity.getSelectedItem().toString().equals("Stopped For Fuel")) {
                            // Refuelling asks for an odometer reading and a fuel volume. Save only
                            // accepts the dialog when both fields are non-empty, and then sets
                            // action to 1.
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(DriverLogsheet.this);
                            View mView = getLayoutInflater().inflate(R.layout.dialog_refueling, null);
                            Button mSave = (Button) mView.findViewById(R.id.btnSave);
                            final EditText mOdo = (EditText) mView.findViewById(R.id.txtOdo);
                            final EditText mVolume = (EditText) mView.findViewById(R.id.txtVol);
                            mBuilder.setView(mView);
                            dialog = mBuilder.create();
                            mSave.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mOdo.getText().toString().equals("")) {
                                        Toast.makeText(getApplicationContext(), "Please enter an odometer reading!", Toast.LENGTH_LONG).show();
                                    } else if (mVolume.getText().toString().equals("")) {
                                        Toast.makeText(getApplicationContext(), "Please enter a volume amount!", Toast.LENGTH_LONG).show();
                                    } else {
                                        action = 1;
                                        Odo = mOdo.getText().toString();
                                        Volume = mVolume.getText().toString();
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // Cancelling by back press or an outside tap reopens the same dialog
                            // with a toast. The only way out is therefore Save with both values
                            // filled in.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface d) {
                                    Toast.makeText(DriverLogsheet.this, "Please enter all of the required values and click on the save button!", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                    dialog.show();
                                }
                            });
                            dialog.show();
                            // show() does not block, so Activity is set straight away, before the
                            // driver has typed any values.
                            Activity = mActivity.getSelectedItem().toString();
                        } else if (mActivity.getSelectedItem().toString().equals("Loading")) {
                            // Loading opens a picker of the asset's active loads, fetched by
                            // loadsAsyncTask. progressBar and loads must be assigned before
                            // execute(), because onPreExecute uses progressBar at once. dialog is
                            // assigned after execute(); onPostExecute runs later on the main
                            // thread, once this handler has returned, so dialog is set by then.
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(DriverLogsheet.this);
                            View mView = getLayoutInflater().inflate(R.layout.dialog_active_loads, null);
                            Button mBack = (Button) mView.findViewById(R.id.btnBack);
                            progressBar = (ProgressBar) mView.findViewById(R.id.progress);
                            loads = (ListView) mView.findViewById(R.id.listActiveLoads);
                            new loadsAsyncTask().execute();
                            mBuilder.setView(mView);
                            dialog = mBuilder.create();
                            // A transparent window background lets the dialog layout's own
                            // background show.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            loads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Position i indexes listLoads. When there are no loads,
                                    // loadsAsyncTask closes the picker instead of listing the
                                    // placeholder entry, so that entry cannot be clicked.
                                    LoadClass clicked = listLoads.get(i);
                                    LoadID = clicked.getNumber();

                                    dialog.dismiss();

                                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(DriverLogsheet.this);
                                    // Reuses the sign-out layout as an odometer prompt and
                                    // relabels its button to Save.
                                    View mView = getLayoutInflater().inflate(R.layout.dialog_sign_out, null);
                                    Button mSignOut = (Button) mView.findViewById(R.id.btnsignout);
                                    final EditText mOdo = (EditText) mView.findViewById(R.id.txtRegKM);
                                    mSignOut.setText("Save");
                                    mBuilder.setView(mView);
                                    odoDialog = mBuilder.create();
                                    mSignOut.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (mOdo.getText().toString().equals("")) {
                                                Toast.makeText(getApplicationContext(), "Please enter an odometer reading!", Toast.LENGTH_SHORT).show();
                                            } else
                                            {
                                                // action becomes 2 only after a non-empty odometer
                                                // reading. Until then, Save in the entry dialog
                                                // keeps whatever action was set before.
                                                Odo = mOdo.getText().toString();
                                                odoDialog.dismiss();
                                                action = 2;
                                            }

                                        }
                                    });
                                    odoDialog.show();
                                }
                            });
                            mBack.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            Activity = mActivity.getSelectedItem().toString();
                        } else if (mActivity.getSelectedItem().toString().equals("Offloading")) {
                            // Offloading works like Loading. Its odometer Save sets action 3, so
                            // offload() later records the closing meter reading and marks the load
                            // delivered.
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(DriverLogsheet.this);
                            View mView = getLayoutInflater().inflate(R.layout.dialog_active_loads, null);
                            Button mBack = (Button) mView.findViewById(R.id.btnBack);
                            progressBar = (ProgressBar) mView.findViewById(R.id.progress);
                            loads = (ListView) mView.findViewById(R.id.listActiveLoads);
                            new loadsAsyncTask().execute();
                            mBuilder.setView(mView);
                            dialog = mBuilder.create();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            loads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    LoadClass clicked = listLoads.get(i);
                                    LoadID = clicked.getNumber();

                                    dialog.dismiss();

                                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(DriverLogsheet.this);
                                    View mView = getLayoutInflater().inflate(R.layout.dialog_sign_out, null);
                                    Button mSignOut = (Button) mView.findViewById(R.id.btnsignout);
                                    final EditText mOdo = (EditText) mView.findViewById(R.id.txtRegKM);
                                    mSignOut.setText("Save");
                                    mBuilder.setView(mView);
                                    odoDialog = mBuilder.create();
                                    mSignOut.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (mOdo.getText().toString().equals("")) {
                                                Toast.makeText(getApplicationContext(), "Please enter an odometer reading!", Toast.LENGTH_SHORT).show();
                                            } else
                                            {
                                                Odo = mOdo.getText().toString();
                                                odoDialog.dismiss();
                                                action = 3;
                                            }

                                        }
                                    });
                                    odoDialog.show();
                                }
                            });
                            mBack.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            Activity = mActivity.getSelectedItem().toString();
                        } else {
                            // Any other named activity needs no extra input and goes to a plain
                            // insert.
                            action = 4;
                            Activity = mActivity.getSelectedItem().toString();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                mBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        entryDialog.dismiss();
                    }
                });
                mSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Save is blocked only when the comment is empty and no activity was
                        // chosen. Either one alone is enough. For example, the comment "Tyre
                        // check" with the placeholder selected is saved with activity "Comment
                        // Only".
                        if (mComment.getText().toString().equals("") && Activity.equals("Comment Only")) {
                            Toast.makeText(DriverLogsheet.this, "Please choose an activity or enter a comment! ", Toast.LENGTH_SHORT).show();
                        } else {
                            // Single quotes are stripped, so "driver's break" is stored as
                            // "drivers break".
                            Comment = mComment.getText().toString().replace("'", "");
                            // Codes 2 and 3 update the load first and insert only if that update
                            // ran. Code 1, code 4 and code 0 all insert at once.
                            if (action == 2) {
                                //save odo to load file
                                new loadAsyncTask().execute();
                            } else if (action == 3) {
                                //save odo + offloaded
                                new offloadAsyncTask().execute();
                            } else if (action == 1) {
                                //insert
                                new insertAsyncTask().execute();
                            } else {
                                new insertAsyncTask().execute();
                            }
                        }
                    }
                });
                entryDialog.show();
            }
        });
    }

    /**
     * Inserts one logsheet row stamped with the server's current time, together with the current
     * Odo and Volume. The trailing SELECT SCOPE_IDENTITY() lets executeQuery return the new id,
     * and reading a row counts as success. If an exception occurs after connecting, internet stays
     * true and insert stays false, so the task shows "An error occurred!".
     */
    private void insertLogsheet(String Driver, String Asset, String Comment, String Activity) {
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con == null) {
                internet = false;
            } else {
                internet = true;
                String query = "INSERT INTO DriverLogsheetActivity (DriverID, Activity, Date, AssetNoCde, Comment, Odo, Volume) VALUES (?, ?, getdate(), ?, ?, ?, ?) SELECT SCOPE_IDENTITY()";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Driver);
                stmt.setString(2, Activity);
                stmt.setString(3, Asset);
                stmt.setString(4, Comment);
                stmt.setString(5, Odo);
                stmt.setString(6, Volume);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    insert = true;
                } else {
                    insert = false;
                }
            }
        } catch (Exception e) {

        } finally {
            generics.close(con);
        }
    }

    /**
     * Reads the driver pin and asset code from the "userInfo" preferences; a missing key gives "".
     */
    public void displayData() {
        SharedPreferences sharedPref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        driver = sharedPref.getString("driverpincde", "");
        asset = sharedPref.getString("assetnocde", "");
    }

    /**
     * Reads the asset's entries for this driver dated after the server's midnight today, newest
     * first. LEFT(CAST(Date AS TIME),5) keeps hours and minutes, so 14:05:33 is shown as "14:05".
     * Rows go into the caller's list, not listLog, so the shown list is not changed off the main
     * thread. With no rows, a single placeholder dated "Today" is added.
     */
    private void retrieveLogsheet(List<LogsheetClass> found) {
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con == null) {
                internet = false;
            } else {
                internet = true;
                String query = "SELECT activityID, DriverID, Activity, LEFT(CAST(Date AS TIME),5) as Date, Assetnocde, Comment FROM DriverLogsheetActivity WHERE  Assetnocde=? and DriverID=? and Date > convert(date, getdate()) order by activityid desc";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, asset);
                stmt.setString(2, driver);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    hasRows = true;
                    found.add(new LogsheetClass(rs.getString("DriverID"), rs.getString("Assetnocde"), rs.getString("Comment"), rs.getString("Activity"), rs.getString("activityID"), rs.getString("Date")));
                }
                if (!hasRows) {
                    found.add(new LogsheetClass("", "", "", "No logsheet activities yet!", "", "Today"));
                }
            }
        } catch (Exception e) {

        } finally {
            generics.close(con);
        }
    }

    /**
     * Binds a new MyListAdapter over the current listLog to the main list view.
     */
    private void populateListView() {
        ArrayAdapter<LogsheetClass> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.listLogsheet);
        list.setAdapter(adapter);
    }

    /**
     * Adds the Activity column of every LogsheetActivity row to the spinner's list.
     * activitiesLoaded is set as soon as a connection exists, before the query runs.
     */
    private void PopulateActivities() {
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con == null) {
                activitiesLoaded = false;
            } else {
                activitiesLoaded = true;
                String query = "SELECT * FROM LogsheetActivity";
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(query);
                while (rs.next()) {
                    activity.add(rs.getString("Activity"));
                }
            }
        } catch (Exception e) {

        } finally {
            generics.close(con);
        }
    }

    /**
     * Clears the previous results before querying, so an earlier picker's loads do not linger. It
     * reads up to 1000 loads with status 2 for the asset. The city table is joined twice to name
     * the from and to cities. With no rows, a placeholder is added and hasRows stays false, which
     * tells loadsAsyncTask to close the picker.
     */
    private void retrieveLoads() {
        listLoads.clear();
        hasRows = false;
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con == null) {
                internet = false;
            } else {
                internet = true;
                String query = "SELECT TOP 1000 [LogisLHTripkey]\n" +
                        ",[LoadOrder]\n" +
                        ",a.City FromCity\n" +
                        ",b.City ToCity\n" +
                        ",[ClnProposedLoadDate]\n" +
                        ",[ClnLoadDate]\n" +
                        ",[ClnOffLoadDate]\n" +
                        ",[ClnOffLoadTime]\n" +
                        ",[MeterReading]\n" +
                        ",[LogisLHLoads].[MeterClose]\n" +
                        ",[LoadComment]\n" +
                        ",[LHStatcde]\n" +
                        ",[DateLoadDelivered]\n" +
                        ",[DateProcessed]\n" +
                        ",[LoadDoc]\n" +
                        ",[DocUserPinCde]\n" +
                        ",[DocDate]\n" +
                        ",[UsersPinCDE]\n" +
                        ",[LogisLHLoads].[ChangeDate]\n" +
                        ",[LoadDescription]\n" +
                        ",[FromAddress]\n" +
                        ",[ToAddress]\n" +
                        "FROM [Fleet].[dbo].[LogisLHLoads]\n" +
                        "INNER JOIN LogisLHTripMain ON [LogisLHLoads].LogisTransKey = LogisLHTripMain.LogisTranskey\n" +
                        "INNER JOIN LogisAllCity a ON [ClnFromCity]=a.CityCDE\n" +
                        "INNER JOIN LogisAllCity b ON [ClnToCity]=b.CityCDE\n" +
                        "WHERE LHStatCde=2 and AssetNoCde = ?";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, asset);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    hasRows = true;
                    listLoads.add(new LoadClass(rs.getString("LoadOrder"), rs.getString("FromCity"), rs.getString("ToCity"), rs.getString("ClnProposedLoadDate"), rs.getString("LoadDescription"), rs.getString("LoadComment")));
                }
                if (!hasRows) {
                    hasRows = false;
                    listLoads.add(new LoadClass("", "", "", "No logsheet activities yet!", "", "Today"));
                }
            }
        } catch (Exception e) {

        } finally {
            generics.close(con);
        }
    }

    /**
     * Binds a new LoadListAdapter over listLoads to the given picker list.
     */
    private void populateListViewLoads(ListView loads) {
        ArrayAdapter<LoadClass> adapter = new LoadListAdapter();
        loads.setAdapter(adapter);
    }

    /**
     * Stores Odo as the closing meter reading and sets the delivered date and status 3 on the load
     * whose LoadOrder equals LoadID. retrieveLoads only lists status 2, so an offloaded load
     * leaves the picker. internet is set only after executeUpdate returns, so a failed update
     * reads as no internet.
     */
    private void offload() {
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con == null) {
                internet = false;
            } else {
                String query = "UPDATE LogisLHLoads SET MeterClose=?, DateLoadDelivered=getdate(), LHStatCde = 3, UsersPinCde=148, ChangeDate=getdate() WHERE LoadOrder=?";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Odo);
                stmt.setString(2, LoadID);
                stmt.executeUpdate();
                internet = true;
            }
        } catch (Exception e) {

        } finally {
            generics.close(con);
        }
    }

    /**
     * Stores Odo as the load's meter reading and leaves the status at 2, so the load stays in the
     * picker and can later be offloaded.
     */
    private void load() {
        try {
            con = generics.connectionclass(un, pass, db, ip);
            if (con == null) {
                internet = false;
            } else {
                String query = "UPDATE LogisLHLoads SET MeterReading=?, UsersPinCde=148, ChangeDate=getdate() WHERE LoadOrder=? ";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, Odo);
                stmt.setString(2, LoadID);
                stmt.executeUpdate();
                internet = true;
            }
        } catch (Exception e) {

        } finally {
            generics.close(con);
        }
    }


    /**
     * Fills the picker when loads were found. It closes the picker when there are none or when
     * there was no connection, and then resets hasRows and internet for the next call.
     */
    public class loadsAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (internet) {
                if (hasRows) {
                    populateListViewLoads(loads);
                } else {
                    dialog.dismiss();
                }
                hasRows = false;
            } else {
                dialog.dismiss();
                Toast.makeText(DriverLogsheet.this, "Check your internet access!", Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.INVISIBLE);
            internet = false;
        }

        @Override
        protected String doInBackground(String... strings) {
            retrieveLoads();
            return null;
        }
    }

    /**
     * Loads the spinner's activity names once per screen. It warns when no connection could be
     * made and then resets activitiesLoaded.
     */
    public class activitiesAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!activitiesLoaded) {
                Toast.makeText(DriverLogsheet.this, "Check your internet access!", Toast.LENGTH_SHORT).show();
            }
            progress.setVisibility(View.INVISIBLE);
            activitiesLoaded = false;
        }

        @Override
        protected String doInBackground(String... strings) {
            PopulateActivities();
            return null;
        }
    }

    public class listAsyncTask extends AsyncTask<String, String, String> {
        //The activities are read into a list of the task's own, which the list view shows once the task is done
        private List<LogsheetClass> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // listLog is swapped only after a connection succeeded, so a failed refresh keeps the
            // rows already shown.
            if (internet) {
                listLog = found;
                populateListView();
            } else {
                Toast.makeText(DriverLogsheet.this, "Check your internet access!", Toast.LENGTH_SHORT).show();
            }
            progress.setVisibility(View.INVISIBLE);
            internet = false;
        }

        @Override
        protected String doInBackground(String... strings) {
            retrieveLogsheet(found);
            return null;
        }
    }

    /**
     * Writes the entry built from the entry dialog's fields. onPostExecute clears Odo, Volume and
     * action before anything else, so the next entry starts clean even after a failure. The entry
     * dialog closes whenever a connection was made, but stays open on no connection so the driver
     * can press Save again.
     */
    public class insertAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Odo = "";
            Volume = "";
            action = 0;
            if (internet) {
                if (insert) {
                    Toast.makeText(DriverLogsheet.this, "Insert Done!", Toast.LENGTH_SHORT).show();
                    // Reloads today's entries so the new row appears at the top.
                    new listAsyncTask().execute();
                    insert = false;
                } else {
                    Toast.makeText(DriverLogsheet.this, "An error occurred!", Toast.LENGTH_SHORT).show();
                }
                entryDialog.dismiss();
            } else {
                Toast.makeText(DriverLogsheet.this, "Check your internet access!", Toast.LENGTH_SHORT).show();
            }
            progress.setVisibility(View.INVISIBLE);
            internet = false;
        }

        @Override
        protected String doInBackground(String... strings) {
            insertLogsheet(driver, asset, Comment, Activity);
            return null;
        }
    }

    /**
     * Runs load() and, if the update ran, chains an insert that logs the Loading activity. Odo is
     * cleared only in the insert's onPostExecute, so the insert still sees the reading used by the
     * update.
     */
    public class loadAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (internet) {
                //insert
                new insertAsyncTask().execute();
            } else {
                Toast.makeText(DriverLogsheet.this, "Check your internet access!", Toast.LENGTH_SHORT).show();
            }
            progress.setVisibility(View.INVISIBLE);
            internet = false;
        }

        @Override
        protected String doInBackground(String... strings) {
            load();
            return null;
        }
    }

    /**
     * Runs offload() and, if the update ran, chains an insert that logs the Offloading activity
     * with the same odometer reading.
     */
    public class offloadAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (internet) {
                new insertAsyncTask().execute();
            } else {
                Toast.makeText(DriverLogsheet.this, "Check your internet access!", Toast.LENGTH_SHORT).show();
            }
            progress.setVisibility(View.INVISIBLE);
            internet = false;
        }

        @Override
        protected String doInBackground(String... strings) {
            offload();
            return null;
        }
    }

    /**
     * Shows each entry's time and activity name from listLog; the comment is not displayed.
     */
    private class MyListAdapter extends ArrayAdapter<LogsheetClass> {
        public MyListAdapter() {
            super(getApplicationContext(), R.layout.logsheet_layout, listLog);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;

            // The list passes back recycled rows, so a new row is inflated only when none is
            // offered.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.logsheet_layout, parent, false);
            }

            LogsheetClass currentLog = listLog.get(position);

            TextView date = (TextView) itemView.findViewById(R.id.date);
            date.setText(currentLog.getDate());

            TextView value = (TextView) itemView.findViewById(R.id.value);
            value.setText(currentLog.getActivity());


            return itemView;
        }
    }

    /**
     * Shows the load number, from and to cities and proposed load date for each entry in
     * listLoads.
     */
    private class LoadListAdapter extends ArrayAdapter<LoadClass> {
        public LoadListAdapter() {
            super(getApplicationContext(), R.layout.load_list_layout, listLoads);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;

            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.load_list_layout, parent, false);
            }

            LoadClass currentLoad = listLoads.get(position);
            TextView num = (TextView) itemView.findViewById(R.id.txtLoad);
            num.setText(currentLoad.getNumber());
            TextView from = (TextView) itemView.findViewById(R.id.txtFrom);
            from.setText(currentLoad.getFrom());
            TextView to = (TextView) itemView.findViewById(R.id.txtTo);
            to.setText(currentLoad.getTo());
            TextView date = (TextView) itemView.findViewById(R.id.txtLoadDate);
            date.setText(currentLoad.getDate());
            String Desc = currentLoad.getDesc();
            String Comm = currentLoad.getComm();
            TableRow rowdesc = (TableRow) itemView.findViewById(R.id.rowDescription);
            TableRow rowcomm = (TableRow) itemView.findViewById(R.id.rowComment);
            // hide the description and comment rows when they have no text
            if (Desc != null && !Desc.equals("")) {
                rowdesc.setVisibility(View.VISIBLE);
                TextView desc = (TextView) itemView.findViewById(R.id.txtDescription);
                desc.setText(currentLoad.getDesc());
            } else {
                rowdesc.setVisibility(View.GONE);
            }
            if (Comm != null && !Comm.equals("")) {
                rowcomm.setVisibility(View.VISIBLE);
                TextView comm = (TextView) itemView.findViewById(R.id.txtComment);
                comm.setText(currentLoad.getComm());
            } else {
                rowcomm.setVisibility(View.GONE);
            }


            return itemView;
        }
    }

}
