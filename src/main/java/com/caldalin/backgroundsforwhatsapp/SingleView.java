/*
 * Shows one full-size picture and titles the action bar with its category. The drawable's name is
 * built from the category name and picture number passed in the intent.
 */
package com.caldalin.backgroundsforwhatsapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class SingleView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_view);

        Bundle extras = getIntent().getExtras();
        // For KATNAME "food" and EXTRANAME 2, this gives "food_2". getIdentifier returns 0 when no
        // drawable has that name.
        String name = extras.getString(MainActivity.KATNAME) + "_" + extras.getInt(MainActivity.EXTRANAME);

        ImageView imageView = (ImageView) findViewById(R.id.singleImage);
        imageView.setImageResource(getResources().getIdentifier(name, "drawable", getPackageName()));

        getSupportActionBar().setTitle(getResources().getStringArray(R.array.cats)[extras.getInt(MainActivity.KATNUM)]);
    }
}
