/*
 * Handles an incoming link or push notification. A link is kept as the wakeup URI only if its host
 * equals the app_scheme string; push extras are kept as push data only if they carry service_code;
 * anything else just finishes. A logged-in user stays where they are, and otherwise
 * Activity_Splash opens with the same URI.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valnorex.rakuten.global.GlobalData;

public class Activity_Applink extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data == null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                finish();
                return;
            }
            String serviceCode = extras.getString("service_code");
            if (serviceCode == null) {
                finish();
                return;
            }
            GlobalData.getInstance().setPushData(extras);
        } else {
            // Cleared first so a rejected link leaves no earlier URI in GlobalData.
            GlobalData.getInstance().setWakeupUli(null);
            String host = data.getHost();
            if (host == null || !host.equals(getString(R.string.app_scheme))) {
                finish();
                return;
            }
            GlobalData.getInstance().setWakeupUli(data);
        }
        if (GlobalData.getInstance().isLogin()) {
            finish();
            return;
        }
        // data is null on the push path, so the splash intent then carries no URI.
        startActivity(new Intent(this, Activity_Splash.class).setData(data));
        finish();
    }
}
