/*
 * Shows a progress bar that fills on a background task, then opens the login screen and closes
 * itself. Each step of the task's loop is stored in mCurrentProgress, which goes into the instance
 * state when state is saved, so a recreated activity resumes from that step instead of zero.
 * Saving state and destroying both cancel the task and clear mTask, and onResume starts a new task
 * only when mTask is null.
 */
package za.co.welrenex.driverapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;

public class SplashScreen extends AppCompatActivity {
    // Progress bar timing constants
    public static final int TIME_THREAD_WAIT = 100; // 100 milliseconds
    /**
     * Counter step per wait: 300 / 3 gives 100 updates, so a full run takes about 100 × 100 ms =
     * 10 seconds.
     */
    public static final int TIME_INCR_COUNTER = 3;
    public static final int TIME_IN_SPLASH = 300; /* Progress bar maximum, reached after 100 steps of TIME_THREAD_WAIT */
    public static final String TAG = SplashScreen.class.getSimpleName();
    private static final String KEY_CURRENT_PROGRESS = "KEY_CURRENT_PROGRESS";
    public int mCurrentProgress;
    private SplashProgressTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar_splash);
        progressBar.setMax(TIME_IN_SPLASH);
        if (savedInstanceState != null) {
            // Continue from the saved step; with no saved state the field keeps its default of 0.
            mCurrentProgress = savedInstanceState.getInt(KEY_CURRENT_PROGRESS);
        }
        mTask = new SplashProgressTask(progressBar);
        mTask.execute("Hello");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Start the progress again where onSaveInstanceState stopped it, when the activity was kept
        if (mTask == null) {
            mTask = new SplashProgressTask((ProgressBar) findViewById(R.id.progressbar_splash));
            mTask.execute("Hello");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_PROGRESS, mCurrentProgress);
        cancelTask();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        cancelTask();
        super.onDestroy();
    }

    private void cancelTask() {
        // cancel(true) interrupts the sleeping thread, and AsyncTask then skips onPostExecute, so
        // a cancelled task never opens the login screen.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        }
        mTask = null;
    }

    private void launchMainActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginScreen.class);
        startActivity(intent);
        finish();
    }

    class SplashProgressTask extends AsyncTask<String, Integer, Integer> {
        private ProgressBar mBar;

        public SplashProgressTask(ProgressBar bar) {
            this.mBar = bar;
        }

        @Override
        protected Integer doInBackground(String... args) {
            performTask();
            // The returned value is not used; onPostExecute only launches the next screen.
            return TIME_THREAD_WAIT;
        }

        @Override
        protected void onPostExecute(Integer result) {
            launchMainActivity();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mBar.setProgress(values[0]);
            Log.d(TAG, "onProgressUpdate() -:- mCurrentProgress ==> " + mCurrentProgress);
        }

        private void performTask() {
            // Starting from 0, the last value published is 297, the largest multiple of 3 below
            // 300.
            for (int counter = mCurrentProgress; counter < TIME_IN_SPLASH; counter += TIME_INCR_COUNTER) {
                if (isCancelled()) {
                    break;
                }
                mCurrentProgress = counter;
                publishProgress(counter);
                try {
                    Thread.sleep(TIME_THREAD_WAIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
