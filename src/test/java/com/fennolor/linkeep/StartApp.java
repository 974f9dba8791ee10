/*
 * Starts the app under Robolectric from the package manager's launch intent, so the launcher class
 * is never named in code. It then prints the toolbar title and one line per link held by the main
 * list, or the empty-state message when there are none.
 */
package com.fennolor.linkeep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.linkeep.models.LinkData;
import com.fennolor.linkeep.models.LinkDataAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The README's start command: the host's part only. It launches what the manifest names as the
 * launcher and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component's class name is loaded by reflection and narrowed to Activity so
        // buildActivity accepts it; a launcher that is not an Activity throws ClassCastException
        // here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume, so the list is filled before
        // it is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Reads the links from the adapter rather than from the rows on screen, so links scrolled
        // out of view are printed too.
        List<LinkData> links = ((LinkDataAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter()).getData();
        for (LinkData link : links) {
            System.out.println("* " + link.getName() + " <" + link.getUrl() + ">");
        }
        if (links.isEmpty()) {
            // Takes the first child of the empty layout as the message view.
            System.out.println(((TextView) ((ViewGroup) activity.findViewById(R.id.empty_layout)).getChildAt(0)).getText());
        }
    }
}
