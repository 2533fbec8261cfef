/*
 * Drives the real entry path and prints the results instead of asserting: the launcher is found
 * through the package manager's launch intent, so the manifest decides which activity starts, then
 * row 0 is clicked and whatever activity that click started is built from the recorded intent.
 * Each step reads the previous one's output, so a change to the manifest, to the launcher's view
 * layout or to the first screen's page ids shows up here as an exception.
 */
package com.velrania.design.appp1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher as Android would, then the
 * screen that a tap on its first entry opens, and prints what they show. Not part of the test run:
 * start it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Returns null when the manifest declares no launcher activity, and the next line then
        // throws NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Relies on the launcher's ListView being the first child of the content frame, as
        // setContentView(list) places it.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Launcher " + launcher.getTitle() + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
        }
        // A click with a null view still reaches the item listener; Robolectric records the
        // started intent rather than running the activity.
        list.performItemClick(null, 0, 0);
        Intent tapped = shadowOf(launcher).getNextStartedActivity();
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(tapped.getComponent().getClassName()).asSubclass(Activity.class), tapped).setup().get();
        System.out.println("Tapped the first entry: " + screen.getSupportActionBar().getTitle());
        TextView title = (TextView) screen.findViewById(R.id.title);
        TextView caption = (TextView) screen.findViewById(R.id.caption);
        System.out.println("  page: " + title.getText() + " - " + caption.getText());
    }
}
