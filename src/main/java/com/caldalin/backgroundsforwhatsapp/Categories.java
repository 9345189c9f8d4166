/*
 * Lists the categories from the cats string array and opens the gallery for the tapped row,
 * passing the row's position as the category index. On a fresh start it also launches the
 * instructions screen while the stored preference allows it.
 */
package com.caldalin.backgroundsforwhatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Categories extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories);

        ListView list = (ListView) findViewById(R.id.catList);
        list.setAdapter(ArrayAdapter.createFromResource(this, R.array.cats, android.R.layout.simple_list_item_1));
        list.setOnItemClickListener(this);

        // show the instructions until the user ticks "don't show again"
        if (savedInstanceState == null
                && getSharedPreferences(MainActivity.filename, 0).getBoolean(MainActivity.INSTPREF, true)) {
            // savedInstanceState is null only on a first creation, so a rotation does not reopen
            // the instructions. A missing preference counts as true.
            startActivity(new Intent(this, Instructions.class));
        }
    }

    /** opens the gallery of the tapped category */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MainActivity.class);
        // The gallery receives the row index; for example, 2 for the third entry, which the tests
        // expect to be Macro.
        intent.putExtra(MainActivity.KAT, position);
        startActivity(intent);
    }
}
