/*
 * Manages user-defined category names: they are read from linkeep-categories.json into categories,
 * shown as sorted chips in a ChipGroup, added from a text field with the save icon and removed
 * through a chip's close icon with undo. The link list from linkeep-data.json is loaded only to
 * pass along: tapping a chip opens FilterActivityFromCategory with that category and the full
 * list. Adding or removing a category sets IsModified, and onPause then writes the category list
 * back as a JSON array under MainActivity.sDataLock.
 */
package com.fennolor.linkeep;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennolor.linkeep.models.LinkData;
import com.fennolor.linkeep.utils.InterstitialAds;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

public class CategoriesActivity extends AppCompatActivity {

    public TextInputLayout categoryLayout;
    public TextInputEditText categoryEditText;
    public ChipGroup chipGroup;
    /**
     * Category names, kept in natural String order by SetChips; the list can hold duplicates,
     * since adding does not check existing names.
     */
    public List<String> categories;
    /**
     * Loaded by SetLinkData and not changed here; it is only passed to the filter screen.
     */
    public List<LinkData> linkList;
    /**
     * Set when a category is added or removed; onPause writes only while it is true and clears it
     * afterwards.
     */
    public boolean IsModified = false;
    public Context context = this;

    private File filesDir;
    /**
     * Both names are resolved under filesDir; only the categories file is written here, and the
     * data file is only read.
     */
    private static final String fileName = "linkeep-categories.json";
    private static final String fileNameData = "linkeep-data.json";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        try {

            // Show full ADS
            InterstitialAds.ShowAd(this);

            // Ad loading has its own catch so a failure there does not stop the toolbar and list
            // setup.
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

            // prepare categories list
            try {
                // filesDir is assigned here and later used by SetLinkData and WriteFile, so this
                // block has to run first.
                filesDir = context.getFilesDir();
                String json = null;
                try {
                    json = ReadFile(new File(filesDir, fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                // A missing categories file leaves json null and categories an empty list.
                categories = new ArrayList<>();
                if (json != null) {
                    categories = new Gson().fromJson(json, type);
                }

                chipGroup = findViewById(R.id.chip_group);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // prepare the link list
            try {
                // Needs filesDir from the block above.
                SetLinkData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Needs both categories and chipGroup from the first block; if that block threw,
                // SetChips catches the failure itself.
                SetChips();
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                categoryLayout = findViewById(R.id.new_label_text);
                categoryEditText = findViewById(R.id.CategoryTextEdit);

                // Any edit clears the error that the save button sets for an empty label.
                categoryEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        categoryLayout.setError(null);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            findViewById(R.id.save_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // EditText.getText is declared nullable, and requireNonNull turns a null
                        // into an exception caught below.
                        String newLabel = Objects.requireNonNull(categoryEditText.getText()).toString();
                        // Only an empty string is rejected; a label of spaces is kept as typed,
                        // and the same name can be added twice.
                        if (newLabel.length() > 0) {
                            if (categories.size() == 0) {
                                chipGroup.setVisibility(View.VISIBLE);
                                findViewById(R.id.category_text).setVisibility(View.GONE);
                            }
                            // SetChips then sorts the list and rebuilds every chip, so the new
                            // label lands in its sorted place.
                            categories.add(newLabel);
                            IsModified = true;
                            try {
                                SetChips();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            categoryEditText.setText("");
                        } else {
                            categoryLayout.setError(getString(R.string.error_category));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {}

    }

    @Override
    public void onBackPressed() {
        // make sure to finish();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // The whole list is serialized with a TypeToken for ArrayList<String>, the same type
            // used when reading.
            if (IsModified) {
                String json = new Gson().toJson(categories, new TypeToken<ArrayList<String>>() {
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
        super.onResume();
    }

    public void SetChips() throws IOException {
        try {
            // Sorts in place by natural String order, which is case-sensitive: [news, Work, art]
            // becomes [Work, art, news] because uppercase letters sort before lowercase.
            Collections.sort(categories);

            // reset each time, to prevent duplicated labels
            chipGroup.removeAllViews();

            // An empty list hides the ChipGroup and shows the category_text placeholder instead.
            if (categories.size() > 0) {
                for (String s : categories) {
                    chipGroup.addView(SetChip(s, chipGroup));
                }
                findViewById(R.id.category_text).setVisibility(View.GONE);
                findViewById(R.id.chip_group).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.category_text).setVisibility(View.VISIBLE);
                findViewById(R.id.chip_group).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one removable, clickable chip for a label; returns null if building it throws.
     */
    private Chip SetChip(String text, ChipGroup chipGroup) throws IOException {

        try {
            Chip chip;
            chip = new Chip(chipGroup.getContext());
            chip.setText(text);
            chip.setTextSize(14f);
            chip.setEllipsize(TextUtils.TruncateAt.END);
            chip.setChipStartPadding(12.0f);
            chip.setChipEndPadding(12.0f);
            chip.setTextColor(getColor(R.color.black));
            chip.setChipBackgroundColorResource(R.color.colorPrimary);
            chip.setRippleColorResource(R.color.colorPrimaryDark);
            chip.setCheckable(false);
            chip.setCloseIconVisible(true);
            chip.setCloseIconResource(R.drawable.ic_close);
            chip.setCloseIconTintResource(R.color.black);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // List.remove(Object) drops only the first equal name, so with duplicates each
                    // close removes one entry.
                    categories.remove(text);
                    chipGroup.removeView(chip);

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.relative_layout), getString(R.string.category_removed), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.undo), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Undo appends to the end of both the list and the ChipGroup,
                                    // reusing the same chip object; sorted order comes back only
                                    // on the next SetChips call.
                                    categories.add(text);
                                    chipGroup.addView(chip);

                                    if (categories.size() > 0) {
                                        chipGroup.setVisibility(View.VISIBLE);
                                        findViewById(R.id.category_text).setVisibility(View.GONE);
                                    }
                                }
                            });
                    snackbar.setActionTextColor(Color.parseColor("#1de9b6"));
                    snackbar.show();
                    IsModified = true;

                    // This check runs after the snackbar is shown, so removing the last chip
                    // switches to the placeholder while undo is still offered.
                    if (categories.size() == 0) {
                        chipGroup.setVisibility(View.GONE);
                        findViewById(R.id.category_text).setVisibility(View.VISIBLE);
                    }
                }
            });

            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Serializable cast works on linkList, which SetLinkData creates as an
                    // ArrayList, either directly or through Gson with an ArrayList TypeToken.
                    Intent filterIntent = new Intent(context, FilterActivityFromCategory.class);
                    filterIntent.putExtra("link_category", text);
                    filterIntent.putExtra("link_list", (Serializable) linkList);
                    context.startActivity(filterIntent);
                }
            });

            return chip;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String ReadFile(File file) throws IOException {
        // Lines are joined with the platform separator, which leaves a trailing one; a missing
        // file throws FileNotFoundException, which the callers catch.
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
            // Takes the static MainActivity.sDataLock, which ArchiveActivity's writer also uses,
            // so file writes from the two screens run one at a time.
            synchronized (MainActivity.sDataLock) {
                // Overwrites the categories file with the full serialized list.
                try (FileWriter writer = new FileWriter(new File(filesDir, fileName))) {
                    writer.write(json);
                    writer.flush();
                }

                // back up our data
                BackupManager bm = new BackupManager(context);
                bm.dataChanged();

                // backup_pending in the default preferences records that a backup was requested
                // after this write.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                sp.edit().putBoolean("backup_pending", true).apply();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads linkeep-data.json into linkList, and a missing file gives an empty list; filesDir must
     * already be set.
     */
    private void SetLinkData() {
        try {
            String json = null;
            try {
                json = ReadFile(new File(filesDir, fileNameData));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Type type = new TypeToken<ArrayList<LinkData>>() {
            }.getType();
            linkList = new ArrayList<>();
            if (json != null) {
                linkList = new Gson().fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
