package com.prirorel.kickoff.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prirorel.kickoff.R;

/**
 * Shows the splash layout for two seconds, then opens MainActivity.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // The wait runs off the main thread so the splash layout stays responsive. The finally
        // block starts MainActivity even if the sleep is interrupted, unless the splash was left
        // (and so finished) during the wait.
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent intent = new Intent(SplashScreen.this,MainActivity.class);
                    if (!isFinishing()) startActivity(intent);
                }

            }
        };
        timerThread.start();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The splash finishes as soon as it leaves the foreground, so back from MainActivity never
        // returns to it.
        finish();
    }
}
