/*
 * Lists the links from an intent whose category or sub-category equals a given name, laid out as a
 * vertical list or a two-column staggered grid according to a stored preference. onCreate loads
 * preferences, reads the "link_category" and "link_list" extras, filters, and fills the
 * RecyclerView, the count text and the empty panel. The layout menu item toggles between the two
 * layouts, persists the choice under "isListView" in default shared preferences, and refreshes its
 * own icon. The adapter, preferences and RecyclerView fields set in onCreate are reused by the
 * menu handlers.
 */
package com.fennolor.linkeep;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fennolor.linkeep.models.LinkData;
import com.fennolor.linkeep.models.LinkDataAdapter;

import java.util.ArrayList;

public class FilterActivityFromCategory extends AppCompatActivity {

    private LinkDataAdapter adapter;
    private SharedPreferences sp;
    private boolean isListView;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        try {
            // This preference read sits directly in the outer try, whose exception is ignored, so
            // a failure here skips building the list entirely.
            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }
            isListView = sp.getBoolean("isListView", false);

            // A null filterText, when the extra is missing, matches no link and yields an empty
            // result.
            String filterText = null;
            try {
                if (getIntent().hasExtra("link_category")) {
                    filterText = getIntent().getStringExtra("link_category");
                    setTitle(filterText);
                }

                ArrayList<LinkData> linkDataList = new ArrayList<>();

                if (getIntent().hasExtra("link_list")) {
                    linkDataList = (ArrayList<LinkData>) getIntent().getSerializableExtra("link_list");
                }

                recyclerView = findViewById(R.id.recyclerview);

                ArrayList<LinkData> filterList = new ArrayList<>();

                // Keep links whose category or sub-category matches the selected one
                for (LinkData linkData : linkDataList) {
                    // Matching is exact and case-sensitive. The else branch keeps a link from
                    // being added twice when both of its fields equal the filter.
                    if(linkData.getCategory()!=null && linkData.getCategory().equals(filterText)) {
                        filterList.add(linkData);
                    } else  if(linkData.getSubCategory()!=null && linkData.getSubCategory().equals(filterText)) {
                        filterList.add(linkData);
                    }
                }

                // The adapter reads "hide_category" and "show_url" from preferences, each
                // defaulting to false.
                adapter = new LinkDataAdapter(filterList, false, sp.getBoolean("hide_category", false), sp.getBoolean("show_url", false));
                recyclerView.setAdapter(adapter);

                if (isListView) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                } else {
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                }

                TextView textView = findViewById(R.id.filter_text);
                // For example, five matches display "5 " followed by the filter_text string.
                textView.setText(filterList.size() + " " + getString(R.string.filter_text));

                RelativeLayout empty_layout = findViewById(R.id.empty_layout);
                // The empty panel is shown only when the filtered list has no entries.
                if(filterList.size() > 0)
                    empty_layout.setVisibility(View.GONE);
                else
                    empty_layout.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_filter, menu);

            // The icon previews the other layout: the grid icon while the list is shown, the label
            // icon while the grid is shown.
            if (isListView) {
                menu.findItem(R.id.action_layout).setIcon(R.drawable.ic_grid);
            } else {
                menu.findItem(R.id.action_layout).setIcon(R.drawable.ic_label);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.action_layout) {
                // The flag is flipped only after the new layout manager is set, so the branch
                // reads the old value. The saved value and the menu rebuild then keep the icon and
                // the next launch in step with the new layout.
                if (isListView) {
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                }
                adapter.notifyDataSetChanged();
                isListView = !isListView;
                sp.edit().putBoolean("isListView", isListView).apply();
                invalidateOptionsMenu();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The superclass result is returned for all items, including the handled layout toggle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes only this activity.
        finish();
    }
}
