/*
 * Shows a screen sized like a popup where the user types a comment and reports it. Report copies
 * the text into comment and starts incidentAsyncTask, whose background step inserts an
 * IncidentDetail row through sendIncident. The internet and done flags set there tell
 * onPostExecute which toast to show, and the screen closes only after a successful insert.
 */
package za.co.welrenex.driverapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;

public class IncidentCommentPopup extends AppCompatActivity {
    Connection con;
    String un,pass,db,ip;
    Generics generics = new Generics();
    ProgressBar progress;
    /**
     * internet records whether a connection was opened and done whether the insert returned a row;
     * both are written in the background and read in onPostExecute.
     */
    Boolean internet = false, done = false;
    ImageButton Back;
    Button Report;
    EditText Comment;
    String comment  = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_comment_popup);
        setTitle("Comment");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The window is sized to 80% of the screen in each direction; on a 1080 by 1920 screen
        // that gives 864 by 1536 pixels.
        getWindow().setLayout((int) (width * 0.8), (int) (height * 0.8));

        declareWidgets();
        buttonListener();
    }

    public void declareWidgets(){
        Comment = (EditText) findViewById(R.id.txtComment);
        Report = (Button) findViewById(R.id.btnReport);
        Back = (ImageButton) findViewById(R.id.btnBack);
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    public void buttonListener(){
        // One listener serves both buttons and tells them apart by comparing the clicked view.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(Report)) {
                    // The text is sent as typed, with no check for an empty comment.
                    comment = Comment.getText().toString();
                    new incidentAsyncTask().execute();
                }
                else if (view.equals(Back)) {
                    finish();
                }
            }
        };
        Report.setOnClickListener(listener);
        Back.setOnClickListener(listener);
    }

    public void sendIncident(){
        try{
            con = generics.connectionclass(un,pass,db,ip);
            if(con == null){
                internet = false;
            }else {
                internet = true;
                // The insert and SELECT SCOPE_IDENTITY() run as one batch, so the result set holds
                // the new row's identity; getting a row back is what counts as success.
                String Data = "INSERT INTO IncidentDetail (DepotStructureID, IncidentNo, DetailDate, Comment, CommentPinCDE) VALUES " +
                        "(3, 'I1', getdate(), ?, 24)SELECT SCOPE_IDENTITY()";
                PreparedStatement stmt = con.prepareStatement(Data);
                stmt.setString(1, comment);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    done = true;
                }
            }
        }catch (Exception ex){
        }finally {
            generics.close(con);
        }
    }

    public class incidentAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(internet){
                if(done) {
                    Toast.makeText(IncidentCommentPopup.this, "Comment successfully reported!", Toast.LENGTH_LONG).show();
                    // The screen closes only on success; after a failure it stays open so the user
                    // can try again.
                    finish();
                }else{
                    Toast.makeText(IncidentCommentPopup.this, "An unknown error occurred!", Toast.LENGTH_LONG).show();
                }
                internet = false;
            }else{
                Toast.makeText(getApplicationContext(), "Check your internet access!", Toast.LENGTH_SHORT).show();
            }
            progress.setVisibility(View.INVISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            sendIncident();
            return null;
        }
    }
}
