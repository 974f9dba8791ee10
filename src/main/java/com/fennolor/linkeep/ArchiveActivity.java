/*
 * Keeps an archive of saved links in linkeep-archive.json in app-private storage and shows it in a
 * RecyclerView, where a long press drags an item to reorder it and a swipe deletes it with undo.
 * PrepareLinkArchiveList loads the list in onCreate, and loads it again in onResume when the
 * shared preference need_to_update_archive is set. Text shared into the activity through an
 * ACTION_SEND text/plain intent is parsed for a URL, and that URL is inserted at the top. Edits
 * set IsModified, and onPause then serializes the list with Gson and writes it through WriteFile,
 * which also flags a backup.
 */
package com.fennolor.linkeep;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.linkeep.models.LinkArchive;
import com.fennolor.linkeep.models.LinkArchiveAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

public class ArchiveActivity extends AppCompatActivity {

    /**
     * Backing list handed to the adapter and the source of the count in archiveText;
     * PrepareLinkArchiveList replaces it on every call, so a reference kept elsewhere goes stale
     * after a reload.
     */
    public List<LinkArchive> linkArchiveList;
    public LinkArchiveAdapter adapter;
    public RecyclerView recyclerView;
    public RelativeLayout coordinatorLayout;
    private SharedPreferences sp;
    public TextView archiveText;
    /**
     * Dirty flag set by move, swipe, undo and shared-link insertion; onPause writes only while it
     * is true and clears it after the write, so an unchanged list is not rewritten.
     */
    public boolean IsModified = false;
    /**
     * Set once this instance has inserted a shared link itself, so its own onResume skips
     * reloading from the file even though the preference it just set asks for a reload.
     */
    private boolean NeedToUpdate = false;

    private File filesDir;
    private Context context = this;
    /**
     * Resolved under getFilesDir(); the same name is used for reading in PrepareLinkArchiveList
     * and for writing in WriteFile.
     */
    private String fileName = "linkeep-archive.json";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        try {
            // Ad setup has its own catch so a failure there does not stop the toolbar and list
            // setup below.
            try {
                LinearLayout native_ad_container_layout = findViewById(R.id.native_ad_container);
                LinearLayout banner_container_layout = findViewById(R.id.banner_layout);
                FrameLayout fb_banner_container_layout = findViewById(R.id.llAdContainer);
                ImageView noads = findViewById(R.id.banner);
                new loadFbNativeAd(this, native_ad_container_layout, banner_container_layout, fb_banner_container_layout, noads);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            coordinatorLayout = findViewById(R.id.coordinator);

            // Setup RecyclerView
            recyclerView = findViewById(R.id.recyclerview);
            // The layout manager is set before PrepareLinkArchiveList attaches the adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            // Must run before the share handling below, because HandleSendText inserts through
            // adapter and updates archiveText, and both are assigned in this call.
            PrepareLinkArchiveList();

            // HANDLE android.share
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // Only a text/plain ACTION_SEND is handled; any other intent just shows the stored
            // archive.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    HandleSendText(intent);
                }
            }

            // setup drag to reorder and swipe to delete
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,
                    ItemTouchHelper.START | ItemTouchHelper.END) {

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Positions are read from the holders at move time; returning true tells
                    // ItemTouchHelper the move was applied.
                    adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    IsModified = true;
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                    try {
                        // Position and item are captured before removal so undo can put the same
                        // object back at the same index, e.g. removing index 2 of 5 items shows a
                        // count of 4, and undo restores the item at index 2.
                        final int adapterPosition = viewHolder.getAdapterPosition();
                        final LinkArchive linkArchive = adapter.getData().get(adapterPosition);

                        adapter.removeItem(adapterPosition);
                        IsModified = true;
                        archiveText.setText(linkArchiveList.size() + " " + getString(R.string.archive_text));

                        // The empty-state view appears only when the last item goes; undo hides it
                        // again.
                        if (adapter.getItemCount() == 0) {
                            findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                        }

                        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.item_removed), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.undo), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        adapter.restoreItem(linkArchive, adapterPosition);
                                        IsModified = true;
                                        recyclerView.scrollToPosition(adapterPosition);
                                        archiveText.setText(linkArchiveList.size() + " " + getString(R.string.archive_text));
                                        if (adapter.getItemCount() > 0) {
                                            findViewById(R.id.empty_layout).setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });

                        snackbar.setActionTextColor(Color.parseColor("#1de9b6"));
                        snackbar.setTextColor(Color.WHITE);
                        snackbar.show();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    return true;
                }

                @Override
                public boolean isItemViewSwipeEnabled() {
                    return true;
                }
            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            if (IsModified) {
                // The TypeToken keeps the element type so Gson writes a JSON array of LinkArchive
                // objects, the same shape PrepareLinkArchiveList reads back.
                String json = new Gson().toJson(linkArchiveList, new TypeToken<ArrayList<LinkArchive>>() {
                }.getType());
                WriteFile(json);
                IsModified = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // also call on resume if SEND button was used while app is opened
            if (sp.getBoolean("need_to_update_archive", false) && !NeedToUpdate) {
                PrepareLinkArchiveList();
                sp.edit().putBoolean("need_to_update_archive", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_archive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            // Items other than help, such as the toolbar's up button, go to the default handling.
            if (id != R.id.action_help) {
                return super.onOptionsItemSelected(item);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(R.layout.dialog_archive);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The button lookup is done after show(), when the layout given to setView has been
            // inflated into the dialog.
            Objects.requireNonNull(dialog.<View>findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void PrepareLinkArchiveList() {
        try {
            // Also sets filesDir, which WriteFile uses later, so this method has to run before any
            // save.
            filesDir = context.getFilesDir();
            String json = null;
            // A missing file throws FileNotFoundException, an IOException, which leaves json null
            // and the list empty.
            try {
                json = ReadFile(new File(filesDir, fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Type type = new TypeToken<ArrayList<LinkArchive>>() {
            }.getType();
            linkArchiveList = new ArrayList<>();
            if (json != null) {
                linkArchiveList = new Gson().fromJson(json, type);
            }

            adapter = new LinkArchiveAdapter(linkArchiveList);
            recyclerView.setAdapter(adapter);


            // Only hides the empty view; for an empty list it keeps the visibility the layout
            // gives it.
            if (linkArchiveList.size() > 0) {
                findViewById(R.id.empty_layout).setVisibility(View.INVISIBLE);
            }

            // archiveText is looked up here, so the swipe, undo and share code that update it
            // depend on this method having run.
            archiveText = findViewById(R.id.archive_text);
            archiveText.setText(linkArchiveList.size() + " " + getString(R.string.archive_text));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads EXTRA_TEXT from the share intent; a null text, or one with no http, https or ftp
     * scheme, only shows an error snackbar.
     */
    private void HandleSendText(Intent intent) throws IOException {
        String intentLinkUrl = intent.getStringExtra(Intent.EXTRA_TEXT);

        try {
            if (intentLinkUrl == null) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, context.getString(R.string.error_archive), Snackbar.LENGTH_LONG);
                snackbar.setTextColor(Color.WHITE);
                snackbar.show();
            } else if (intentLinkUrl.contains("https://") || intentLinkUrl.contains("http://") || intentLinkUrl.contains("ftp://")) {

                String url = intentLinkUrl;
                StringBuilder otherText = new StringBuilder();
                String splitResult[] = intentLinkUrl.split("\\s");
                for (String s : splitResult) {
                    if (s.startsWith("https://") || s.startsWith("http://") || s.startsWith("ftp://")) {
                        url = s;
                    } else {
                        otherText.append(s).append(" ");
                    }
                }

                // add new
                adapter.addItem(new LinkArchive(url), 0);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
                // Tells other instances, through their onResume, that the file changed;
                // NeedToUpdate stops this instance from reloading over its own insertion.
                sp.edit().putBoolean("need_to_update_archive", true).apply();
                NeedToUpdate = true;
                IsModified = true;
                if (adapter.getItemCount() > 0) {
                    findViewById(R.id.empty_layout).setVisibility(View.INVISIBLE);
                }
                archiveText.setText(linkArchiveList.size() + " " + getString(R.string.archive_text));

            } else {
                Snackbar.make(coordinatorLayout, getString(R.string.error_archive), Snackbar.LENGTH_LONG).show();
            }
            // Runs the save path at once so the insertion reaches the file while the activity is
            // still shown; on the error paths IsModified is false and nothing is written.
            onPause();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String ReadFile(File file) throws IOException {
        // The buffer is sized from the file length in bytes, cast to int, only as a starting
        // capacity. Each line gets the platform line separator appended, so the result ends with
        // one.
        final StringBuilder buffer = new StringBuilder((int) file.length());
        Scanner myReader = new Scanner(file);
        while (myReader.hasNextLine()) {
            buffer.append(myReader.nextLine()).append(System.lineSeparator());
        }
        final String contents = buffer.toString();
        myReader.close();

        return contents;
    }

    private void WriteFile(String json) {
        try {
            // Holds the static lock MainActivity.sDataLock, which CategoriesActivity also takes,
            // so file writes from the two activities run one at a time.
            synchronized (MainActivity.sDataLock) {
                // FileWriter truncates the file and replaces it with the full JSON;
                // try-with-resources closes the writer even if the write fails.
                try (FileWriter writer = new FileWriter(new File(filesDir, fileName))) {
                    writer.write(json);
                    writer.flush();
                }

                // Asks the Android backup service to schedule a backup, and then records
                // backup_pending in the default preferences.
                BackupManager bm = new BackupManager(context);
                bm.dataChanged();

                sp.edit().putBoolean("backup_pending", true).apply();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
