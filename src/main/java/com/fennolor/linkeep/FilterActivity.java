/*
 * Shows the links passed in by intent that belong to one category, as either a single-column list
 * or a two-column staggered grid. onCreate reads the saved layout choice from default shared
 * preferences, takes the category name and the full link list from intent extras, keeps the
 * matching links, and binds them to the RecyclerView with a count label and an empty-state panel.
 * The options menu icon reflects the current layout. Selecting the layout item swaps the layout
 * manager, saves the new choice under "isListView", and rebuilds the menu so the icon follows.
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
import com.fennolor.linkeep.utils.InterstitialAds;

import java.util.ArrayList;

public class FilterActivity extends AppCompatActivity {

    private LinkDataAdapter adapter;
    private SharedPreferences sp;
    private boolean isListView;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        try {
            // The ad call runs before anything else is set up, and any exception escaping this
            // outer block is swallowed without a trace, which can leave the screen unpopulated.
            InterstitialAds.ShowAd(FilterActivity.this);
            try {
                // sp must be set here because the adapter flags and the layout toggle read it
                // later; isListView defaults to false, which selects the grid.
                if (sp == null) {
                    sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                }
                isListView = sp.getBoolean("isListView", false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Without a "link_category" extra, filterText stays null, so no link can match and the
            // filtered list comes out empty.
            String filterText = null;
            try {
                if (getIntent().hasExtra("link_category")) {
                    filterText = getIntent().getStringExtra("link_category");
                    setTitle(filterText);
                }

                ArrayList<LinkData> linkDataList = new ArrayList<>();

                // When "link_list" is absent, the loop runs over an empty list and the result is
                // zero matches.
                if (getIntent().hasExtra("link_list")) {
                    linkDataList = (ArrayList<LinkData>) getIntent().getSerializableExtra("link_list");
                }

                recyclerView = findViewById(R.id.recyclerview);

                ArrayList<LinkData> filterList = new ArrayList<>();

                // Keep links whose category or sub-category matches the selected one
                for (LinkData linkData : linkDataList) {
                    // The test is an exact, case-sensitive equals. The sub-category check sits in
                    // an else branch, so a link whose category and sub-category both equal the
                    // filter is added once, not twice.
                    if(linkData.getCategory()!=null && linkData.getCategory().equals(filterText)) {
                        filterList.add(linkData);
                    } else  if(linkData.getSubCategory()!=null && linkData.getSubCategory().equals(filterText)) {
                        filterList.add(linkData);
                    }
                }

                // Display flags come from the "hide_category" and "show_url" preferences, and each
                // is false when unset.
                adapter = new LinkDataAdapter(filterList, false, sp.getBoolean("hide_category", false), sp.getBoolean("show_url", false));
                recyclerView.setAdapter(adapter);

                if (isListView) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                } else {
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                }

                TextView textView = findViewById(R.id.filter_text);
                // For example, three matches produce "3 " followed by the filter_text string.
                textView.setText(filterList.size() + " " + getString(R.string.filter_text));

                RelativeLayout empty_layout = findViewById(R.id.empty_layout);
                // The empty-state panel is visible only when no link matched.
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

            // The icon shows the layout a tap would switch to: the grid icon while the list is
            // shown, the label icon while the grid is shown.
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
                // The new layout manager is chosen from the old flag before it is flipped. The
                // flipped value is then saved with apply, an asynchronous write, and
                // invalidateOptionsMenu makes onCreateOptionsMenu run again to update the icon.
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
        // The superclass result is returned for every item, including the layout toggle handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
