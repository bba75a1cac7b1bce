/*
 * Shows the vehicle's checklist, then records a logsheet entry and the checked state of every
 * item. populateChecklist loads items for the saved asset into ListChecklist. If none come back, a
 * logsheet entry is still made and the driver goes to standby. On Submit, insertLogsheet creates
 * the entry and stores its LogID. Only then does insertAsyncTask build a multi-row insert from
 * ListChecklist, and insertChecked runs it. Tasks are chained from each other's onPostExecute,
 * because each needs the values the previous background step wrote to shared fields.
 */
package za.co.welrenex.driverapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

public class ChecklistScreen extends AppCompatActivity {

    ImageButton Comment;
    ImageButton Back;
    Button Submit;
    ProgressBar progress;
    Connection con;
    /**
     * Filled from the "userInfo" preferences in displayData, except listcde and logid, which are
     * set by the background queries.
     */
    String un,pass,db,ip,structureid,driver,asset,listcde,logid,odo;
    Generics generics = new Generics();
    /**
     * Filled on the worker thread by populateChecklist. It is bound to the ListView only after
     * that task's onPostExecute, and later read to build insertQuery.
     */
    private List<ChecklistClass> ListChecklist = new ArrayList<>();
    String insertQuery = "";
    Boolean internet = false;
    Boolean next = false;
    /**
     * Becomes true as soon as at least one checklist row is read. It decides between showing the
     * list and logging the trip without a checklist.
     */
    Boolean populate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_screen);
        // Must run before any task starts, because every query reads asset, driver and odo from
        // these fields.
        displayData();

        Comment = (ImageButton) findViewById(R.id.btnComment);
        Back = (ImageButton) findViewById(R.id.btnBack);
        Submit = (Button) findViewById(R.id.btnSubmit);
        progress = (ProgressBar) findViewById(R.id.progress);

        Comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), IncidentCommentPopup.class));
            }
        });

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginScreen.class));
                finish();
            }
        });

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LogsheetAsyncTask().execute();
            }
        });

        // Loading starts as soon as the screen opens. Submit before it finishes would insert rows
        // for whatever items are loaded so far.
        new populateChecklistAsyncTask().execute();
    }

    public class populateChecklistAsyncTask extends AsyncTask<String, String, String>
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
                if(populate){
                    populateListView();
                }
                else{
                    // No checklist rows, but the database was reached: a logsheet entry is still
                    // created before moving to standby.
                    new NonCheckLogsheetAsyncTask().execute();
                }
            }
            else{
                Toast.makeText(ChecklistScreen.this, "Check your internet access!", Toast.LENGTH_LONG).show();
            }

            internet = false;
            progress.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            populateChecklist();
            return null;
        }
    }

    public class LogsheetAsyncTask extends AsyncTask<String, String, String>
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
                // Chained here so that logid, set by insertLogsheet, is available when
                // insertAsyncTask builds its query in onPreExecute.
                new insertAsyncTask().execute();
            }
            else{
                Toast.makeText(getApplicationContext(), "Check your internet access!",Toast.LENGTH_SHORT).show();
            }

            internet = false;
            progress.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            insertLogsheet();
            return null;
        }
    }

    public class NonCheckLogsheetAsyncTask extends AsyncTask<String, String, String>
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
                Toast.makeText(ChecklistScreen.this, "No checklist available for this vehicle!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(getApplicationContext(), StandbyScreen.class));
                finish();
            }
            else{
                Toast.makeText(getApplicationContext(), "Check your internet access!",Toast.LENGTH_SHORT).show();
            }

            internet = false;
            progress.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            insertLogsheet();
            return null;
        }
    }

    private void populateChecklist(){
        try {
            con = generics.connectionclass(un,pass,db,ip);
            if (con == null) {
                internet = false;
            } else {
                // Asset code is passed unquoted as the procedure's only argument.
                String query = "exec pr_a_da_getChecklistValues "+asset;
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(query);
                internet = true;
                while(rs.next()) {
                    SharedPreferences sharedPref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Every row carries a listid. The value of the last row read is the one kept,
                    // both in preferences and in listcde, and it is used for every inserted item.
                    editor.putString("listid", rs.getString("listid"));
                    editor.apply();
                    listcde = rs.getString("listid");
                    populate = true;
                    ListChecklist.add(new ChecklistClass(rs.getString("CheckCde"),rs.getString("CheckList"),false));
                }
            }
        }
        catch (Exception ex){

        }
        finally {
            generics.close(con);
        }
    }


    private void populateListView(){
        ArrayAdapter<ChecklistClass> adapter = new MyListAdapter();
        ListView list = (ListView) findViewById(R.id.listChecklist);
        list.setAdapter(adapter);
    }

    public void displayData(){
        SharedPreferences sharedPref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        structureid = sharedPref.getString("structureid", "");
        driver = sharedPref.getString("driverpincde", "");
        asset = sharedPref.getString("assetnocde", "");
        odo = sharedPref.getString("odo", "");
    }

    private void insertChecked(){
        try {
            con = generics.connectionclass(un,pass,db,ip);
            if (con == null) {
                internet = false;
            } else {
                internet = true;
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(insertQuery);
                if(rs.next()){
                    next = true;
                }
            }
        }
        catch (Exception ex){

        }
        finally {
            generics.close(con);
        }
    }

    private void insertLogsheet(){
        try {
            con = generics.connectionclass(un,pass,db,ip);
            if (con == null) {
                internet = false;
            } else {
                // The three placeholders are bound in order to driver, asset and odo, so
                // apostrophes or other characters in them are sent as values.
                String query = "exec pr_a_da_NewLogsheetEntry ?, ?, ?";
                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, driver);
                stmt.setString(2, asset);
                stmt.setString(3, odo);
                ResultSet rs = stmt.executeQuery();
                internet = true;
                if(rs.next()){
                    internet = true;
                    SharedPreferences sharedPref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("logid", rs.getString("LogID"));
                    editor.apply();
                    logid = rs.getString("LogID");
                    // A LogID of "1" sets next. The value is also kept as logid, so it becomes the
                    // LogCde of every inserted checklist row.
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

    public class insertAsyncTask extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
            // Built on the UI thread because it reads ListChecklist and logid. With logid 57,
            // listcde 3, item 10 checked and item 11 unchecked, it becomes "VALUES (57, 10, 3, 1,
            // getdate()), (57, 11, 3, 0, getdate()) SELECT SCOPE_IDENTITY()".
            insertQuery = "INSERT INTO CheckListChecked (LogCde, CheckedItem, ListCde, CheckValue, Date) VALUES ";
            for(int i=0;i<ListChecklist.size();i++){
                if(ListChecklist.get(i).getCheckBox().equals(true)){
                    insertQuery = insertQuery+"("+logid+", "+ListChecklist.get(i).getCheckCde()+", "+listcde+", 1, getdate()), ";
                }
                else{
                    insertQuery = insertQuery+"("+logid+", "+ListChecklist.get(i).getCheckCde()+", "+listcde+", 0, getdate()), ";
                }
            }
            // Removes the ", " left after the last row tuple.
            insertQuery = insertQuery.substring(0,insertQuery.length()-2);
            // The trailing SELECT gives executeQuery a result set. insertChecked treats any
            // returned row as success.
            insertQuery = insertQuery + " SELECT SCOPE_IDENTITY()";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(internet){
                if(next){
                    startActivity(new Intent(getApplicationContext(), StandbyScreen.class));
                    finish();
                }
                else{
                    Toast.makeText(ChecklistScreen.this, "An error occurred, please try again or contact the administrator if problem persists!", Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(ChecklistScreen.this, "Check your internet access!", Toast.LENGTH_LONG).show();
            }

            internet = false;
            // next is cleared so a failed submit does not carry a stale success into the next one.
            next = false;
            progress.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            insertChecked();
            return null;
        }
    }

    private class MyListAdapter extends ArrayAdapter<ChecklistClass> {
        public MyListAdapter() {
            super (ChecklistScreen.this, R.layout.checklist_list_item, ListChecklist);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            View itemView = convertView;
            if(itemView == null)
                getLayoutInflater().inflate(R.layout.checklist_list_item, parent, false);

            // Inflate a fresh row view
            ViewHolder viewHolder = new ViewHolder();
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // A new row is inflated on every call. Its checkbox state, text and listener always
            // come from the item at this position.
            itemView = inflater.inflate(R.layout.checklist_list_item, null);
            viewHolder.checkBox = (CheckBox) itemView.findViewById(R.id.checkPositive);
            viewHolder.text = (TextView) itemView.findViewById(R.id.txtChecklistItem);
            itemView.setTag(viewHolder);
            viewHolder.checkBox.setChecked(ListChecklist.get(position).getCheckBox());

            //Fill in the view
            String itemStr = ListChecklist.get(position).getCheckList();
            viewHolder.text.setText(itemStr);

            //tag the checkbox with the item's code
            String itemCde = ListChecklist.get(position).getCheckCde();
            viewHolder.checkBox.setTag(itemCde);

            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click has already toggled the checkbox itself, so flipping the stored flag
                    // keeps the model in step with the view. This flag is what insertQuery reads.
                    boolean newState = !ListChecklist.get(position).isChecked();
                    ListChecklist.get(position).setCheckBox(newState);
                }
            });

            viewHolder.checkBox.setChecked(ListChecklist.get(position).isChecked());

            return itemView;
        }
    }

    /**
     * Holds the two widgets of one row. It is attached to the row view as its tag.
     */
    static class ViewHolder{
        TextView text;
        CheckBox checkBox;
    }
}
