/*
 * Main screen of a link keeper. It loads saved links from a JSON file in app storage into a
 * RecyclerView adapter and shows them as a list or a two-column staggered grid. The user can
 * search, drag to reorder, swipe to delete with undo, and open other screens from a bottom sheet.
 * Each change to the list sets isModified, and onPause then writes the adapter's whole list back
 * to the file under a shared lock and requests a backup. A launch intent may carry a link to add
 * or edit, or be a plain-text share that is forwarded to LinkActivity, and PrepareLinkDataList has
 * to run before any write because it sets the directory WriteFile uses.
 */
package com.fennolor.linkeep;

import android.annotation.SuppressLint;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fennolor.linkeep.models.LinkData;
import com.fennolor.linkeep.models.LinkDataAdapter;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Scanner;

public class MainActivity extends AppCompatActivity {
    /**
     * Public static lock held around the file write; any other code that synchronizes on it cannot
     * run at the same time as WriteFile.
     */
    public static final Object sDataLock = new Object();
    /**
     * Name of the JSON file in the app's files directory that holds the saved links; both the read
     * in PrepareLinkDataList and the write in WriteFile use it.
     */
    private static final String fileName = "linkeep-data.json";
    FrameLayout BannerContainer;
    ImageView banner;
    /**
     * Gate for drag and swipe on the list; the search view clears it while open and sets it again
     * when closed.
     */
    public boolean canDeleteOrMove = true;
    public LinkDataAdapter adapter;
    public RecyclerView recyclerView;
    public CoordinatorLayout coordinatorLayout;
    public Context context = this;
    public BottomSheetDialog dialog;
    public Toolbar toolbar;
    public SharedPreferences sp;
    /**
     * Dirty flag set by each edit, move, delete, undo or added link; onPause writes the file only
     * while it is true and then clears it.
     */
    public boolean isModified = false;
    /**
     * True for a single-column list, false for the two-column grid; read from the isListView
     * preference in onCreate and saved back on each toggle.
     */
    private boolean isListView;
    /**
     * Set only by PrepareLinkDataList, and WriteFile builds its file path from it, so the list
     * must be prepared before any write.
     */
    private File filesDir;
    private MaterialSearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Night mode and theme are set before super.onCreate and setContentView so the inflated
        // views use them; following the system makes dark mode track the device setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_menu);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A new bottom sheet is built on every tap; the field keeps the latest one
                        // so onPause can dismiss it and each entry's listener can close it after
                        // starting its screen.
                        dialog = new BottomSheetDialog(MainActivity.this);
                        dialog.setContentView(R.layout.bottomsheet_main);
                        dialog.setDismissWithAnimation(true);
                        // requireNonNull turns a view missing from the sheet layout into an
                        // exception, which the surrounding catch logs rather than letting the tap
                        // crash.
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.categories)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent i = new Intent(context, CategoriesActivity.class);
                                    context.startActivity(i);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.archive)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent i = new Intent(context, ArchiveActivity.class);
                                    context.startActivity(i);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.settings)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent i = new Intent(context, SettingsActivity.class);
                                    context.startActivity(i);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            //shared preference init
            if (sp == null)
                sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            //get isListView from sp
            isListView = sp.getBoolean("isListView", false);

            //setup links list
            coordinatorLayout = findViewById(R.id.coordinator);
            recyclerView = findViewById(R.id.recyclerview);
            // The adapter has to exist before the intent handling below, which reads and changes
            // its data.
            try {
                PrepareLinkDataList();
                SetupLayoutManager();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //apply link passed by intent
            try {
                Intent intent = getIntent();
                // Only the name and URL extras are checked for presence; the other extras are read
                // as they are, and the id stays 0, meaning a new link, when link_id is absent.
                if (intent.hasExtra("link_name") && intent.hasExtra("link_url")) {
                    LinkData linkData = null;
                    String linkName = intent.getStringExtra("link_name");
                    String linkDescription = intent.getStringExtra("link_description");
                    String linkUrl = intent.getStringExtra("link_url");
                    String linkCategory = intent.getStringExtra("link_category");
                    String linkSubCategory = intent.getStringExtra("link_sub_category");
                    long id = 0;
                    if (intent.hasExtra("link_id")) {
                        id = intent.getLongExtra("link_id", 0);
                    }
                    // With an empty name or URL nothing is added or edited, but the action_send
                    // check below still runs.
                    if (!linkName.isEmpty() && !linkUrl.isEmpty()) {
                        // The id picks the path: id 0 creates a new LinkData and inserts it at the
                        // top, while any other id, negative ones included, leaves itemFound
                        // nonzero and takes the edit path. For example, id 42 searches the
                        // adapter's data for the link whose getId() returns 42.
                        int itemFound = -1;
                        if (id > 0) // editing an existing item
                            itemFound = 1;
                        else if (id == 0) // adding new item
                            itemFound = 0;

                        if (itemFound != 0) {
                            // Edit path: the matching item is changed in place and only a name or
                            // URL that differs is set, so nothing is added to the list.
                            for (LinkData item : adapter.getData()) {
                                if (id == item.getId()) {
                                    linkData = item;
                                    break;
                                }
                            }
                            if (!linkName.equals(linkData.getName())) {
                                linkData.setName(linkName);
                            }
                            if (!linkUrl.equals(linkData.getUrl())) {
                                linkData.setUrl(linkUrl);
                            }
                        }
                        else {
                            linkData = new LinkData(linkName, linkUrl);
                        }
                        // The optional fields follow one rule: an empty string is stored as null,
                        // so clearing a field removes it from the saved link.
                        if (!linkDescription.isEmpty())
                            linkData.setDescription(linkDescription);
                        else
                            linkData.setDescription(null);
                        if (!linkCategory.isEmpty())
                            linkData.setCategory(linkCategory);
                        else
                            linkData.setCategory(null);
                        if (!linkSubCategory.isEmpty())
                            linkData.setSubCategory(linkSubCategory);
                        else
                            linkData.setSubCategory(null);
                        // An edited link is already in the list, so only the list scrolls back to
                        // the top; a new one is first inserted at position 0.
                        if (itemFound != 0) {
                            recyclerView.scrollToPosition(0);
                        } else {
                            adapter.addItem(linkData, 0);
                            recyclerView.scrollToPosition(0);
                        }
                        // The empty-state layout is hidden as soon as the list holds at least one
                        // link.
                        if (adapter.getItemCount() > 0) {
                            findViewById(R.id.empty_layout).setVisibility(View.INVISIBLE);
                        }
                        isModified = true;
                    }
                    // onPause is called directly so the pending change is written to the file
                    // before finish; ShowLinkActivity sets this extra on the intent it sends for a
                    // shared link.
                    if (intent.hasExtra("action_send")) {
                        // Save and close when launched from a share action.
                        onPause();
                        finish();
                    }
                }
                String action = intent.getAction();
                String type = intent.getType();
                // A plain-text share from another app is not saved here; HandleSendText passes its
                // subject and text to LinkActivity.
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if ("text/plain".equals(type)) {
                        HandleSendText(intent); // Handle text being sent
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //setup searchview
            try {
                searchView = findViewById(R.id.search_view);
                searchView.setVoiceSearch(false);
                searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each change to the query reruns the adapter's filter with the full
                        // current text.
                        adapter.getFilter().filter(newText);
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            //setup searchview callback
            try {
                searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
                    @Override
                    public void onSearchViewShown() {
                        // While the search narrows the list, a swipe or drag would save only the
                        // matches over all links.
                        canDeleteOrMove = false;
                    }

                    @Override
                    public void onSearchViewClosed() {
                        canDeleteOrMove = true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            //setup fab
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ShowLinkActivity();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            //itemtouchhelper callback
            try {
                // Drag is allowed in all four directions so a card can move between grid columns;
                // swipe is allowed only sideways, and either swipe direction deletes.
                ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, ItemTouchHelper.START | ItemTouchHelper.END) {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        // The helper reads these flags as gestures start, so opening the search
                        // turns both gestures off without rebuilding the helper.
                        return canDeleteOrMove;
                    }

                    @Override
                    public boolean isItemViewSwipeEnabled() {
                        return canDeleteOrMove;
                    }

                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                        // The adapter reorders its data, and returning true tells ItemTouchHelper
                        // the move took place, so it keeps calling onMove as the card passes
                        // further rows.
                        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                        isModified = true;
                        return true;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                        try {
                            final LinkData item;
                            int adapterPosition = viewHolder.getAdapterPosition();
                            // The item and its position are captured before removal because the
                            // undo action needs both to put the link back where it was; for
                            // example, undoing a swipe on the third card restores it at position
                            // 2.
                            item = adapter.getData().get(adapterPosition);
                            adapter.removeItem(adapterPosition);
                            isModified = true;
                            if (adapter.getItemCount() == 0) {
                                // Removing the last link shows the empty-state layout; undo hides
                                // it again.
                                findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                            }
                            //show snackbar confirmation
                            Snackbar snackbar = Snackbar
                                    .make(coordinatorLayout, getString(R.string.item_removed), Snackbar.LENGTH_LONG)
                                    .setAction(getString(R.string.undo), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Undo also counts as a change, so the restored link
                                            // is written at the next pause.
                                            adapter.restoreItem(item, adapterPosition);
                                            isModified = true;
                                            recyclerView.scrollToPosition(adapterPosition);
                                            if (adapter.getItemCount() > 0) {
                                                findViewById(R.id.empty_layout).setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });
                            snackbar.setTextColor(Color.WHITE);
                            snackbar.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
                itemTouchHelper.attachToRecyclerView(recyclerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open search; otherwise it finishes this activity together with
            // the activities below it in the task that share its affinity.
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
            } else {
                finishAffinity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Nothing is written while the list is unchanged. WriteFile handles its own
            // IOException, so the flag is cleared even if the write did not reach the file.
            if (isModified) {
                Gson gson = new Gson();
                // The TypeToken carries the generic list type to Gson, which erasure would
                // otherwise lose. The whole list is written, with the links a search hides.
                String json = gson.toJson(adapter.mAllLinkDataList, new TypeToken<ArrayList<LinkData>>() {
                }.getType());
                WriteFile(json);
                isModified = false;
            }
            // The bottom sheet is closed whenever the activity pauses, including the direct call
            // made after saving a shared link.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // When need_to_update is true the list is reloaded from the file and the layout
            // manager recreated; the flag is then cleared, so one request causes one reload.
            boolean needToUpdate = sp.getBoolean("need_to_update", false);
            if (needToUpdate) {
                try {
                    PrepareLinkDataList();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    SetupLayoutManager();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sp.edit().putBoolean("need_to_update", false).apply();
            }
            // need_to_update_ad is only reset here; nothing else in this class follows from it.
            needToUpdate = sp.getBoolean("need_to_update_ad", false);
            if (needToUpdate) {
                sp.edit().putBoolean("need_to_update_ad", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        try {
            // The layout button's icon tracks the current mode, ic_grid in list mode and ic_label
            // in grid mode; invalidateOptionsMenu after a toggle reruns this method to swap it.
            if (isListView) {
                menu.findItem(R.id.action_layout).setIcon(R.drawable.ic_grid);
            } else {
                menu.findItem(R.id.action_layout).setIcon(R.drawable.ic_label);
            }
            //first start app
            boolean firstStart = sp.getBoolean("first_start", true);
            if (firstStart) {
                // The tour points at menu item views, which the toolbar makes only after this
                // method has returned.
                toolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ShowFeatureDiscovery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            try {
                // Binds the search view to the toolbar's search item so a tap on that item opens
                // the search overlay.
                searchView.setMenuItem(menu.findItem(R.id.action_search));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            switch (id) {
                // The search item needs no code here because setMenuItem in onCreateOptionsMenu
                // hands it to the search view.
                case R.id.action_search:
                    break;
                case R.id.action_layout:
                    // A toggle swaps the layout manager, rebinds every item, saves the choice and
                    // rebuilds the menu so the icon changes.
                    isListView = !isListView;
                    try {
                        SetupLayoutManager();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    sp.edit().putBoolean("isListView", isListView).apply();
                    invalidateOptionsMenu();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowFeatureDiscovery() throws Exception {
        try {
            // Four targets run in order: the floating action button, the layout toggle, the about
            // item, then the floating action button again. The first three cannot be cancelled by
            // tapping outside; the last can, and it has a zero target radius. Finishing and
            // cancelling both set first_start to false, so the tour is shown once.
            new TapTargetSequence(this)
                    .targets(
                            TapTarget.forView(findViewById(R.id.fab), getString(R.string.discovery_feature_title1), getString(R.string.discovery_feature_content1))
                                    .outerCircleColor(R.color.colorPrimary)
                                    .outerCircleAlpha(0.95f)
                                    .targetCircleColor(R.color.surfaceColor)
                                    .transparentTarget(true)
                                    .titleTextSize(18)
                                    .titleTextColor(R.color.black)
                                    .descriptionTextColor(R.color.black)
                                    .descriptionTextSize(16)
                                    .drawShadow(false)
                                    .cancelable(false),
                            TapTarget.forToolbarMenuItem(toolbar, R.id.action_layout, getString(R.string.discovery_feature_title2), getString(R.string.discovery_feature_content2))
                                    .outerCircleColor(R.color.colorPrimary)
                                    .outerCircleAlpha(0.95f)
                                    .targetCircleColor(R.color.surfaceColor)
                                    .transparentTarget(false)
                                    .titleTextSize(18)
                                    .titleTextColor(R.color.black)
                                    .descriptionTextColor(R.color.black)
                                    .descriptionTextSize(16)
                                    .drawShadow(false)
                                    .cancelable(false),
                            TapTarget.forToolbarMenuItem(toolbar, R.id.about, getString(R.string.discovery_feature_title3), getString(R.string.discovery_feature_content3))
                                    .outerCircleColor(R.color.colorPrimary)
                                    .outerCircleAlpha(0.95f)
                                    .targetCircleColor(R.color.surfaceColor)
                                    .transparentTarget(false)
                                    .titleTextSize(18)
                                    .titleTextColor(R.color.black)
                                    .descriptionTextColor(R.color.black)
                                    .descriptionTextSize(16)
                                    .drawShadow(false)
                                    .cancelable(false),
                            TapTarget.forView(findViewById(R.id.fab), getString(R.string.discovery_feature_title4), getString(R.string.discovery_feature_content4))
                                    .outerCircleColor(R.color.colorPrimary)
                                    .outerCircleAlpha(0.95f)
                                    .targetRadius(0)
                                    .transparentTarget(false)
                                    .titleTextSize(18)
                                    .titleTextColor(R.color.black)
                                    .descriptionTextColor(R.color.black)
                                    .descriptionTextSize(16)
                                    .drawShadow(false)
                                    .cancelable(true)
                    )
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            sp.edit().putBoolean("first_start", false).apply();
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {
                            sp.edit().putBoolean("first_start", false).apply();
                        }
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void PrepareLinkDataList() throws IOException {
        try {
            //set adapter, empty list if first time
            ArrayList<LinkData> linkDataList;
            // filesDir is kept here so WriteFile can later build the same path.
            filesDir = context.getFilesDir();
            String jsData = null;
            try {
                // A missing or unreadable file, as on first run, throws an IOException; it is
                // logged and jsData stays null, which leaves an empty list.
                jsData = ReadFile(new File(filesDir, fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Gson gson = new Gson();
            // The TypeToken gives Gson the element type, so it builds LinkData objects rather than
            // generic maps.
            Type listOfLinkDataObject = new TypeToken<ArrayList<LinkData>>() {
            }.getType();
            linkDataList = new ArrayList<>();
            if (jsData != null) {
                linkDataList = gson.fromJson(jsData, listOfLinkDataObject);
            }
            // Each call replaces the adapter with a new one, which is how onResume reloads the
            // list; hide_category and show_url are read from preferences at this point, so changes
            // to them apply from this load.
            adapter = new LinkDataAdapter(linkDataList, true, sp.getBoolean("hide_category", false), sp.getBoolean("show_url", false));

            //set adapter
            recyclerView.setAdapter(adapter);
            // The empty-state layout is hidden when the file held at least one link.
            if (linkDataList.size() > 0) {
                findViewById(R.id.empty_layout).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //setup layout manager (list or staggered grid)
    private void SetupLayoutManager() throws IOException {
        try {
            // List mode uses one column; grid mode uses a vertical StaggeredGridLayoutManager with
            // two columns, so cards of different heights pack into each column without row gaps.
            if (isListView) {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            } else {
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the floating action button; it starts LinkActivity with no link extras.
     */
    public void ShowLinkActivity() throws IOException {
        ShowLinkActivity(null, null);
    }

    private void ShowLinkActivity(String linkName, String linkUrl) throws IOException {
        try {
            Intent intent = new Intent(context, LinkActivity.class);
            // Extras are added only when a URL is given; the name may be null when the share had
            // no subject, and action_send marks the link as coming from a share.
            if (linkUrl != null) {
                intent.putExtra("link_name", linkName);
                intent.putExtra("link_url", linkUrl);
                intent.putExtra("action_send", true);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void HandleSendText(Intent intent) throws IOException {
        try {
            // The share's subject becomes the link name and its text the URL; a share with no text
            // is ignored.
            String linkName = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            String linkUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (linkUrl != null) {
                //set up intent for link activity
                ShowLinkActivity(linkName, linkUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String ReadFile(File file) throws IOException {
        // The file length only presizes the builder and is cast to int.
        StringBuilder text = new StringBuilder((int) file.length());
        Scanner myReader = new Scanner(file);
        // Each line is appended with the platform line separator, so the result ends with a
        // separator and original line endings are replaced; Gson ignores this whitespace between
        // JSON tokens.
        while (myReader.hasNextLine()) {
            text.append(myReader.nextLine());
            text.append(System.lineSeparator());
        }
        String data = text.toString();
        myReader.close();
        return data;
    }

    private void WriteFile(String s) {
        try {
            // The lock is held across both the write and the backup request, so a second writer
            // waits until both finish.
            synchronized (MainActivity.sDataLock) {
                File file = new File(filesDir, fileName);
                // FileWriter truncates the file, so each save replaces the whole previous
                // contents; try-with-resources closes the writer even if write throws.
                try (FileWriter fileWriter = new FileWriter(file)) {
                    fileWriter.write(s);
                    fileWriter.flush();
                }
                // dataChanged asks Android's backup service to schedule a backup of the app, and
                // backup_pending records that one was requested. Both run only after a successful
                // write, since an IOException jumps straight to the catch.
                BackupManager bm = new BackupManager(context);
                bm.dataChanged();
                sp.edit().putBoolean("backup_pending", true).apply();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
