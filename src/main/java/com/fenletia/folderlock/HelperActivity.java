/*
 * Decides where the app goes after this screen. A one-shot "show_locker" preference flag redirects
 * to Locker; otherwise MainActivity starts after a 300 ms pause on a background thread.
 * latestInstance keeps a static reference to the newest instance.
 */
package com.fenletia.folderlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HelperActivity extends Activity {
    @SuppressLint("StaticFieldLeak")
    public static Activity latestInstance;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        latestInstance = this;
        boolean showLocker=getSharedPreferences("app_preference", MODE_PRIVATE).getBoolean("show_locker", false);
        System.out.println("showLocker : "+showLocker);
        if (showLocker){
            Intent intent=new Intent(this,Locker.class);
            // The flag is cleared before Locker starts, so the redirect happens only once each
            // time the flag is set.
            getSharedPreferences("app_preference", MODE_PRIVATE).edit().putBoolean("show_locker", false).apply();
            finish();
            startActivity(intent);
            return;
        }
        // The sleep runs off the main thread, so onCreate returns and the layout can draw. This
        // path does not finish the activity.
        new Thread() {
            @Override
            public void run() { // short delay, then start the main activity
                try {
                    Thread.sleep(300);
                    Intent intent = new Intent(HelperActivity.this, MainActivity.class);
                    HelperActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }

            }
        }.start();
    }
}
