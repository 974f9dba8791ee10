/*
 * Screen for creating or editing one saved link: it fills name, URL, description, category and
 * sub-category from the launching intent and checks name and URL as they are typed. Category chips
 * come from a JSON list in the app's files directory, and new categories are written back to that
 * list. Save sends the fields to MainActivity and, when the link came from the archive, first
 * removes that entry from the archive JSON. WriteFile serializes writes on MainActivity.sDataLock
 * and flags a backup after each write.
 */
package com.fennolor.linkeep;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fennolor.linkeep.models.LinkArchive;
import com.fennolor.linkeep.utils.InterstitialAds;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

public class LinkActivity extends AppCompatActivity {

    public TextInputEditText nameEditText, urlEditText;
    private TextInputEditText descriptionEditText;
    public TextInputLayout nameLayout;
    public TextInputLayout urlLayout;
    private ChipGroup chipGroup, chipGroup2;
    private CheckBox checkBox;
    /**
     * Id of the link being edited; it stays 0 for a new link, and on save it is forwarded only
     * when non-zero.
     */
    private long ID = 0;
    /**
     * Set when the intent carries an action_send extra; on save it is passed on and marks
     * need_to_update in the preferences.
     */
    private boolean actionSend = false;
    public Context context;
    /**
     * Both file names resolve against getFilesDir(), the same directory RemoveLinkArchive and the
     * new-category dialog write to.
     */
    private static final String fileNameCategories = "linkeep-categories.json";
    private static final String fileNameArchive = "linkeep-archive.json";
    /**
     * Sorted in place by SetChipsCategories and SetChipsSubCategories, and used as the source for
     * both chip groups, so each category name is also offered as a sub-category.
     */
    public List<String> categories;
    /**
     * Holds the raw intent extras; linkUrl is overwritten with the URL word pulled out of shared
     * text.
     */
    String linkName, linkDescription, linkUrl, linkCategory, linkSubCategory;
    boolean hasDescription;
    /**
     * Archive entry id from the intent; 0 means the link did not come from the archive, and only a
     * non-zero value triggers RemoveLinkArchive on save.
     */
    private long linkArchiveID = 0;
    private File filesDir;
    private SharedPreferences prefs;

    public LinkActivity() {
        // The activity keeps itself as context so the anonymous listeners below can build dialogs
        // and intents through this field.
        this.context = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        try {
            InterstitialAds.ShowAd(this);
            try {
                LinearLayout ADS = findViewById(R.id.native_ad_container);
                LinearLayout BannerAdsAdViewContainer = findViewById(R.id.banner_layout);
                FrameLayout AdMostAdsItems = findViewById(R.id.llAdContainer);
                ImageView AdMostBanner = findViewById(R.id.banner);
                new loadFbNativeAd(this,ADS,BannerAdsAdViewContainer, AdMostAdsItems, AdMostBanner);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Preferences are loaded before anything else that may write, because WriteFile and
            // the save path call prefs.edit().
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            nameEditText = findViewById(R.id.textEdit1);
            descriptionEditText = findViewById(R.id.textEdit3);
            urlEditText = findViewById(R.id.textEdit2);
            filesDir = context.getFilesDir();
            // The categories file may be missing on first run; Scanner then throws
            // FileNotFoundException, which is caught, jsonCategories stays null and the list stays
            // empty.
            File fileCategories = new File(filesDir, fileNameCategories);
            String jsonCategories = null;
            try {
                jsonCategories = ReadFile(fileCategories);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                Gson gsonCategories = new Gson();
                Type typeCategories = new TypeToken<ArrayList<String>>() {
                }.getType();
                // Starts as an empty list so the chip builders have a list to sort and iterate
                // when no file content was read.
                categories = new ArrayList<>();
                if (jsonCategories != null)
                    categories = gsonCategories.fromJson(jsonCategories, typeCategories);
                chipGroup = findViewById(R.id.chip_group);
                chipGroup2 = findViewById(R.id.chip_group2);
                subCategoriesLayout = findViewById(R.id.sub_categories_layout);
                checkBox = findViewById(R.id.checkbox);
                // The checkbox only toggles the visibility of the sub-category area; whether a
                // sub-category is saved is decided again at save time from isChecked.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            subCategoriesLayout.setVisibility(View.VISIBLE);
                        } else {
                            subCategoriesLayout.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SetChipsCategories();
                SetChipsSubCategories();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = getIntent();
            try {
                if (intent.hasExtra("link_name")) {
                    linkName = intent.getStringExtra("link_name");
                    if (linkName != null) {
                        nameEditText.setText(linkName);
                    }
                }
                // hasDescription records whether an explicit description arrived, so the
                // shared-text parsing below does not overwrite it.
                if (intent.hasExtra("link_description")) {
                    linkDescription = intent.getStringExtra("link_description");
                    if (linkDescription != null) {
                        descriptionEditText.setText(linkDescription);
                        hasDescription = true;
                    } else {
                        hasDescription = false;
                    }
                } else {
                    hasDescription = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (intent.hasExtra("link_url")) {
                    linkUrl = intent.getStringExtra("link_url");
                    if (linkUrl != null) {
                        // Shared text can mix words and a link; when any scheme appears, the text
                        // is split on whitespace, words starting with a scheme become the URL and
                        // the rest become the description.
                        boolean containsScheme = linkUrl.contains("https://");
                        if (containsScheme || linkUrl.contains("http://") || linkUrl.contains("ftp://")) {
                            String[] words = linkUrl.split("\\s");
                            StringBuilder description = new StringBuilder();
                            for (String word : words) {
                                if (word.startsWith("https://") || word.startsWith("http://") || word.startsWith("ftp://")) {
                                    linkUrl = word;
                                } else {
                                    description.append(word).append(" ");
                                }
                            }
                            if (!hasDescription) {
                                descriptionEditText.setText(description.toString());
                            }
                            urlEditText.setText(linkUrl);
                        } else {
                            // Text with no scheme at all is treated purely as a description, and
                            // the URL field is left empty.
                            descriptionEditText.setText(linkUrl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Both extras without action_send mean an existing link is opened for editing,
                // hence the different title; a share keeps the new link title.
                if (intent.hasExtra("link_name") && intent.hasExtra("link_url")
                        && !intent.hasExtra("action_send")) {
                    setTitle(R.string.link_activity2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Chips must already exist here, so this lookup depends on SetChipsCategories
                // having run above; the first chip whose text equals the stored category is
                // checked.
                if (intent.hasExtra("link_category")) {
                    linkCategory = intent.getStringExtra("link_category");
                    if (linkCategory != null)
                        for (int i = 0; i < chipGroup.getChildCount(); i++) {
                            Chip chip = (Chip) chipGroup.getChildAt(i);
                            if (chip.getText().equals(linkCategory)) {
                                chip.setChecked(true);
                                break;
                            }
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (intent.hasExtra("link_sub_category")) {
                    linkSubCategory = intent.getStringExtra("link_sub_category");
                    if (linkSubCategory != null) {
                        // Checking the box fires the listener above, which shows the sub-category
                        // area before the matching chip is selected.
                        checkBox.setChecked(true);
                        if (checkBox.isChecked()) {
                            for (int i = 0; i < chipGroup2.getChildCount(); i++) {
                                Chip chip = (Chip) chipGroup2.getChildAt(i);
                                if (chip.getText().equals(linkSubCategory)) {
                                    chip.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Both ids default to 0 when the extra is absent or is not a long, matching the
                // "none" value tested at save time.
                if (intent.hasExtra("link_id")) {
                    ID = intent.getLongExtra("link_id", 0);
                }
                if (intent.hasExtra("link_archive_id")) {
                    linkArchiveID = intent.getLongExtra("link_archive_id", 0);
                }
                if (intent.hasExtra("action_send")) {
                    actionSend = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            nameLayout = findViewById(R.id.outlinedTextField1);
            // Revalidating on every edit clears or sets the error as the user types, so the
            // layout's error state always reflects the current text.
            nameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String nameText = Objects.requireNonNull(nameEditText.getText()).toString();
                        ManageNameError(nameText, nameLayout);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            urlLayout = findViewById(R.id.outlinedTextField2);
            urlEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String urlText = Objects.requireNonNull(urlEditText.getText()).toString();
                        ManageUrlError(urlText, urlLayout);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            Button newCategoryButton = findViewById(R.id.new_category);
            newCategoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final AlertDialog.Builder alert1 = new AlertDialog.Builder(context);
                        alert1.setView(R.layout.dialog_category);
                        alert1.setCancelable(true);
                        final AlertDialog dialog = alert1.create();
                        dialog.show();
                        // The views are looked up after dialog.show(), because an AlertDialog
                        // built from a layout id only inflates its content once it is shown.
                        final TextInputLayout textInputLayout = dialog.findViewById(R.id.new_label_text);
                        final TextInputEditText textInput = dialog.findViewById(R.id.CategoryTextEdit);
                        textInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Any typing clears the empty-name error that the OK button may
                                // have set.
                                textInputLayout.setError(null);
                            }
                        });
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                try {
                                    String name = Objects.requireNonNull(textInput.getText()).toString();
                                    // Only an empty string is rejected; a name made of spaces or
                                    // one that is already in the list is still appended.
                                    if (name.length() > 0) {
                                        categories.add(name);
                                        try {
                                            // Rebuilding both groups sorts the list with the new
                                            // name and removes all old chips, so any category or
                                            // sub-category chip checked before the dialog is
                                            // unchecked afterwards.
                                            SetChipsCategories();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            SetChipsSubCategories();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        Gson gsonCategories = new Gson();
                                        Type typeCategories = new TypeToken<ArrayList<String>>() {
                                        }.getType();
                                        // The whole list is rewritten to the categories file,
                                        // replacing its earlier contents.
                                        String jsonCategory = gsonCategories.toJson(categories, typeCategories);
                                        WriteFile(fileCategories, jsonCategory);
                                        if (v != null) {
                                            // The keyboard is hidden using the clicked button's
                                            // window token before the dialog closes.
                                            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                        }
                                        dialog.dismiss();
                                    } else {
                                        textInputLayout.setError(getString(R.string.error_category));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.undo)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (v != null) {
                                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Initialised in onCreate and read by the checkbox listener, which runs only after onCreate
     * has set it.
     */
    public LinearLayout subCategoriesLayout;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu_link menu supplies the action_save item handled below.
        getMenuInflater().inflate(R.menu.menu_link, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_save:
                    // The fields are read again at save time, so edits made after the intent
                    // prefill are what gets sent.
                    String name = Objects.requireNonNull(nameEditText.getText()).toString();
                    String description = Objects.requireNonNull(descriptionEditText.getText()).toString();
                    String url = Objects.requireNonNull(urlEditText.getText()).toString();
                    // An empty string means no category chip is checked; the same holds for the
                    // sub-category, which is also left empty when the checkbox is off, even if a
                    // chip in that group is checked.
                    String category = "";
                    if (chipGroup.getCheckedChipId() != View.NO_ID) {
                        category = (((Chip) chipGroup.findViewById(chipGroup.getCheckedChipId())).getText()).toString();
                    }
                    String subCategory = "";
                    if (chipGroup2.getCheckedChipId() != View.NO_ID && checkBox.isChecked()) {
                        subCategory = (((Chip) chipGroup2.findViewById(chipGroup2.getCheckedChipId())).getText()).toString();
                    }
                    try {
                        // Validation is run once more here, because the text watchers only fire on
                        // edits and untouched prefilled fields would otherwise never be checked.
                        ManageNameError(name, nameLayout);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        ManageUrlError(url, urlLayout);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The check reads the error state that the two calls above just set. If either
                    // error is set, control falls through to default and then to
                    // super.onOptionsItemSelected, so nothing is saved.
                    if (nameLayout.getError() == null && urlLayout.getError() == null) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("link_name", name);
                        intent.putExtra("link_description", description);
                        intent.putExtra("link_url", url);
                        intent.putExtra("link_category", category);
                        intent.putExtra("link_sub_category", subCategory);
                        if (ID != 0) {
                            intent.putExtra("link_id", ID);
                        }
                        // The archive entry is removed from the archive file before MainActivity
                        // is started, so the archived copy is gone once the link is saved.
                        if (linkArchiveID != 0) {
                            try {
                                RemoveLinkArchive();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (actionSend) {
                            intent.putExtra("action_send", true);
                            prefs.edit().putBoolean("need_to_update", true).apply();
                        }
                        startActivity(intent);
                        return true;
                    }
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A name is valid when it has at least one character that is not whitespace; for example "  "
     * gets the error_name message and " a " is accepted.
     */
    public void ManageNameError(String nameText, TextInputLayout name) throws IOException {
        try {
            if (nameText.length() == 0 || nameText.trim().equals("")) {
                name.setError(getString(R.string.error_name));
            } else {
                name.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ManageUrlError(String urlText, final TextInputLayout url) throws IOException {
        try {
            if (urlText.length() == 0 || urlText.trim().equals("")) {
                url.setError(getString(R.string.error_url1));
            } else if (!urlText.startsWith("http://") && !urlText.startsWith("https://") && !urlText.startsWith("ftp://")) {
                url.setError(getString(R.string.error_url2));
            } else {
                url.setError(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the category group from scratch, one checkable chip per list entry, in sorted
     * order. Single selection lets getCheckedChipId give the one chosen category at save time.
     * With an empty list, a category_text view is shown in place of the group.
     */
    public void SetChipsCategories() throws IOException {
        try {
            // Sorting happens before the chips are created, so the chips appear alphabetically;
            // the sort uses String ordering, so uppercase names come before lowercase ones.
            Collections.sort(categories);
            chipGroup.removeAllViews();
            chipGroup.setSingleSelection(true);
            if (categories.size() > 0) {
                for (String listCategories : categories) {
                    Chip chip = new Chip(chipGroup.getContext(), null, R.attr.chipStyle);
                    chip.setText(listCategories);
                    chip.setTextSize(14);
                    chip.setEllipsize(TextUtils.TruncateAt.END);
                    chip.setChipStartPadding(12);
                    chip.setChipEndPadding(12);
                    chip.setTextColor(getColorStateList(R.drawable.chip_text_color_state));
                    chip.setChipBackgroundColorResource(R.drawable.chip_background_color_state);
                    chip.setCheckable(true);
                    chip.setClickable(true);
                    chip.setCheckedIconVisible(false);
                    chipGroup.addView(chip);
                }
                findViewById(R.id.category_text).setVisibility(View.GONE);
                chipGroup.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.category_text).setVisibility(View.VISIBLE);
                chipGroup.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same chips as SetChipsCategories but into chipGroup2, toggling category_text2.
     * Calling either method sorts the shared list again, with no other effect on the list.
     */
    public void SetChipsSubCategories() throws IOException {
        try {
            Collections.sort(categories);
            chipGroup2.removeAllViews();
            chipGroup2.setSingleSelection(true);
            if (categories.size() > 0) {
                for (String listCategories : categories) {
                    Chip chip = new Chip(chipGroup2.getContext(), null, R.attr.chipStyle);
                    chip.setText(listCategories);
                    chip.setTextSize(14);
                    chip.setEllipsize(TextUtils.TruncateAt.END);
                    chip.setChipStartPadding(12);
                    chip.setChipEndPadding(12);
                    chip.setTextColor(getColorStateList(R.drawable.chip_text_color_state));
                    chip.setChipBackgroundColorResource(R.drawable.chip_background_color_state);
                    chip.setCheckable(true);
                    chip.setClickable(true);
                    chip.setCheckedIconVisible(false);
                    chipGroup2.addView(chip);
                }
                findViewById(R.id.category_text2).setVisibility(View.GONE);
                chipGroup2.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.category_text2).setVisibility(View.VISIBLE);
                chipGroup2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the archive JSON, removes the first entry whose id equals linkArchiveID and writes the
     * whole list back. If no entry matches, the file is rewritten with the same entries.
     */
    private void RemoveLinkArchive() throws IOException {
        try {
            filesDir = context.getFilesDir();
            File fileArchive = new File(filesDir, fileNameArchive);
            // If the archive file cannot be read, the list starts empty and an empty JSON array is
            // written back.
            String jsonArchive = null;
            try {
                jsonArchive = ReadFile(fileArchive);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Gson gsonArchive = new Gson();
            Type typeArchive = new TypeToken<ArrayList<LinkArchive>>() {
            }.getType();
            ArrayList<LinkArchive> archiveList = new ArrayList<>();
            if (jsonArchive != null)
                archiveList = gsonArchive.fromJson(jsonArchive, typeArchive);
            LinkArchive removeArchive = null;
            for (LinkArchive archive : archiveList) {
                if (archive.getId() == linkArchiveID) {
                    removeArchive = archive;
                    break;
                }
            }
            if (removeArchive != null) {
                archiveList.remove(removeArchive);
            }
            String jsonAfterRemove = new Gson().toJson(archiveList, typeArchive);
            WriteFile(fileArchive, jsonAfterRemove);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file line by line and appends a line separator after every line, including the
     * last, so the result can end with one more separator than the file. The buffer is presized to
     * the file length cast to int. A missing file makes new Scanner throw FileNotFoundException to
     * the caller.
     */
    private String ReadFile(File file) throws IOException {
        StringBuilder text = new StringBuilder((int) file.length());
        Scanner scanner = new Scanner(file);
        while (scanner.hasNextLine()) {
            text.append(scanner.nextLine()).append(System.lineSeparator());
        }
        String fileContents = text.toString();
        scanner.close();
        return fileContents;
    }

    /**
     * FileWriter truncates the file, so each call replaces the whole content with json. Holding
     * MainActivity.sDataLock around the write and the backup steps keeps this write from
     * interleaving with other writers that lock the same object. After a successful write the
     * BackupManager is told data changed and backup_pending is set; a failed write skips both.
     */
    public void WriteFile(File file, String json) {
        try {
            synchronized (MainActivity.sDataLock) {
                try (FileWriter fileWriter = new FileWriter(file)) {
                    fileWriter.write(json);
                    fileWriter.flush();
                }
                BackupManager backupManager = new BackupManager(context);
                backupManager.dataChanged();
                prefs.edit().putBoolean("backup_pending", true).apply();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes the screen without starting MainActivity, so unsaved edits are dropped and
     * nothing is written.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
