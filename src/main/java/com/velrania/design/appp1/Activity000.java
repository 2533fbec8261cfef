/*
 * Builds the entry list at runtime: each title resource is resolved to a string and shown in a
 * plain ListView, and a tap starts the activity at the same index of SCREENS. The two arrays are
 * read in parallel by position, so they must keep the same length and order. The started intent
 * carries no extras, so the opened screen falls back to its own default page.
 */
package com.velrania.design.appp1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The launcher: lists the gallery screens by title; a tap opens that screen at its first photo. */
public class Activity000 extends AppCompatActivity {
    /**
     * Activity classes in list order; entry i is what row i of the list opens, so it must stay
     * aligned with TITLES.
     */
    static final Class<?>[] SCREENS = {
            Gallery46078_Content.class,
            Gallery46079_Content.class,
            Gallery46080_Content.class,
            Gallery46081_Content.class,
            Gallery46082_Content.class,
            Gallery46083_Content.class,
            Gallery46084_Content.class,
            Gallery46085_Content.class,
            Gallery46086_Content.class,
            Gallery46087_Content.class,
            Gallery46088_Content.class,
            Gallery46089_Content.class,
            Gallery46090_Content.class,
            Gallery46091_Content.class,
            Gallery46092_Content.class,
            Gallery46093_Content.class,
            Gallery46094_Content.class,
            Gallery46095_Content.class,
    };
    /**
     * String resource ids for the row labels, parallel to SCREENS; a title added here without a
     * matching screen would make a tap on that row index past SCREENS and throw
     * ArrayIndexOutOfBoundsException.
     */
    static final int[] TITLES = {
            R.string.Gallery46078_activity_title,
            R.string.Gallery46079_activity_title,
            R.string.Gallery46080_activity_title,
            R.string.Gallery46081_activity_title,
            R.string.Gallery46082_activity_title,
            R.string.Gallery46083_activity_title,
            R.string.Gallery46084_activity_title,
            R.string.Gallery46085_activity_title,
            R.string.Gallery46086_activity_title,
            R.string.Gallery46087_activity_title,
            R.string.Gallery46088_activity_title,
            R.string.Gallery46089_activity_title,
            R.string.Gallery46090_activity_title,
            R.string.Gallery46091_activity_title,
            R.string.Gallery46092_activity_title,
            R.string.Gallery46093_activity_title,
            R.string.Gallery46094_activity_title,
            R.string.Gallery46095_activity_title,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles are resolved on every onCreate, so a recreated launcher shows the strings for the
        // current configuration.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        // The list is the whole content view, built in code with no layout file, so callers find
        // it as the first child of android.R.id.content.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the adapter index, which equals the index into titles and so into
                // SCREENS; no extras are added.
                startActivity(new Intent(Activity000.this, SCREENS[position]));
            }
        });
        setContentView(list);
    }
}
