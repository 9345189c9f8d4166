/*
 * Shows usage instructions and lets the user turn them off. The checkbox shows the inverse of the
 * INSTPREF boolean in the "MySharedString" preferences, the same file MainActivity opens. Every
 * toggle is written straight back, and the button just closes the screen.
 */
package com.caldalin.backgroundsforwhatsapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Instructions extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{


    public static String filename = "MySharedString";
    SharedPreferences.Editor editor;
    SharedPreferences someData;
    CheckBox box;
    Button ok;

    Boolean showInst;
    Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instructions);

        // save data
        someData = getSharedPreferences(filename, 0);
        editor = someData.edit();

        ok = (Button)findViewById(R.id.instBtn);
        ok.setOnClickListener(this);

        box = (CheckBox) findViewById(R.id.instCheck);
        box.setOnCheckedChangeListener(this);

        // Defaults to true, so instructions count as shown when the key was never saved.
        showInst = someData.getBoolean(MainActivity.INSTPREF, true);
        // The listener is attached before this call, so restoring a checked box fires
        // onCheckedChanged, which writes the same value back.
        box.setChecked(!showInst);

        tracker = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
        tracker.setScreenName("Instructions");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }


    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.instBtn:
                finish();
                break;
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ( buttonView.getId() == R.id.instCheck ) {
            // Checked means hide, so the stored value is the inverse of the box; commit writes
            // synchronously before returning.
            showInst = !isChecked;
            editor.putBoolean(MainActivity.INSTPREF, showInst);
            editor.commit();
        }
    }
}
