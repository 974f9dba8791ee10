/*
 * Settings screen that restores three boolean preferences into switches and saves each toggle,
 * shows the stored backup date and size, opens the FAQ and changelog, and copies three JSON files
 * between app-private storage and a LinKeep folder on external storage. Export and import each
 * start from a confirmation dialog that records the chosen operation in LocalBackupOperation
 * before running. When storage permission is missing, the backup method requests it instead, and
 * onRequestPermissionsResult reruns the recorded operation once permission is granted. File
 * contents pass through ReadFile as text, then through WriteExternalFile on export or WriteFile on
 * import.
 */
package com.fennolor.linkeep;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fennolor.linkeep.utils.InterstitialAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;
import java.util.Scanner;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is ignored there.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * Pending backup operation to resume after a permission prompt: 0 none, 1 export, 2 import.
     * The dialog OK buttons set it before calling the backup method, so a prompt raised inside
     * that method can be followed by the same operation.
     */
    public int LocalBackupOperation = 0;
    /**
     * Each file name is used on both the private and the external side, so an export followed by
     * an import puts each file back where it came from.
     */
    static final String DATA = "linkeep-data.json";
    static final String CATEGORIES = "linkeep-categories.json";
    static final String ARCHIVE = "linkeep-archive.json";
    public SharedPreferences sp;
    /**
     * The activity itself, used by importBackup to build the BackupManager.
     */
    public Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        try {
            // Runs first. An exception here or in the action bar calls below reaches the outer
            // catch, which skips every later setup step, so no switch or button would get a
            // listener.
            InterstitialAds.ShowAd(this);
            try {
            // The object is built only for what its constructor does with the four views. The
            // inner catch keeps a failure here from stopping the rest of setup.
            new loadFbNativeAd(this,
            findViewById(R.id.native_ad_container),
            findViewById(R.id.banner_layout),
            findViewById(R.id.llAdContainer),
            findViewById(R.id.banner));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show back button
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            try {
                // Default preferences are the store shared by the switches, the backup labels and
                // importBackup. The field keeps it for the listeners and importBackup after
                // onCreate returns.
                sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Intro switch
                SwitchMaterial introSwitch = findViewById(R.id.intro_switch);
                // Each switch starts unchecked when its key was never written, since false is the
                // default passed here.
                introSwitch.setChecked(sp.getBoolean("first_start", false));
                // Category switch
                SwitchMaterial categorySwitch = findViewById(R.id.category_switch);
                categorySwitch.setChecked(sp.getBoolean("hide_category", false));
                // Url switch
                SwitchMaterial urlSwitch = findViewById(R.id.url_switch);
                urlSwitch.setChecked(sp.getBoolean("show_url", false));
                // Backup datetime
                TextView status = findViewById(R.id.backup_datetime);
                // Null means the key was never stored, which selects the no-info text. For
                // example, a stored value x gives the backup_date string, a space, then x.
                String backup_datetime = sp.getString("backup_datetime", null);
                if(backup_datetime != null) {
                    status.setText(getString(R.string.backup_date) + " " + backup_datetime);
                } else {
                    status.setText(getString(R.string.backup_date) + " " + getString(R.string.backup_no_info));
                }
                // Backup size
                TextView size = findViewById(R.id.backup_size);
                String backup_size = sp.getString("backup_size", null);
                if(backup_size != null) {
                    size.setText(getString(R.string.backup_size) + " " + backup_size);
                } else {
                    size.setText(getString(R.string.backup_size) + " " + getString(R.string.backup_no_info));
                }
                // Listeners are attached only after the setChecked calls above, so restoring saved
                // state does not fire them and write the same values back. Each toggle is saved
                // with apply, which returns at once and writes in the background.
                introSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Intro switch
                        sp.edit().putBoolean("first_start", isChecked).apply();
                    }
                });
                categorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Category switch
                        sp.edit().putBoolean("hide_category", isChecked).apply();
                    }
                });
                urlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Url switch
                        sp.edit().putBoolean("show_url", isChecked).apply();
                    }
                });
            } catch (Exception error) {
                // A failure here leaves the switches and labels as the layout defines them, but
                // the FAQ, changelog and backup buttons below are still wired.
                error.printStackTrace();
            }

            // This local shadows the context field with the same activity, and it is what the
            // anonymous listeners below capture.
            final Context context = this;

            // Display FAQ
            LinearLayout faq = findViewById(R.id.faq);
            faq.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(context, FAQActivity.class);
                        context.startActivity(i);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });

            // Display changelog
            LinearLayout changelog = findViewById(R.id.changelog);
            changelog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The dialog content comes from a layout resource, so its close button can
                        // only be looked up after show, once the view exists.
                        builder.setView(R.layout.dialog_main);
                        builder.setCancelable(true);
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        // requireNonNull throws if dialog_main has no view with id button, and the
                        // catch below then prints the exception.
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });

            // Local Backup: Export
            Button export_backup = findViewById(R.id.export_backup);
            export_backup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(R.layout.dialog_export);
                        builder.setCancelable(true);
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        // Ok button
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Recorded before exportBackup so that, if it has to ask for
                                // storage permission, onRequestPermissionsResult knows to rerun
                                // the export.
                                LocalBackupOperation = 1;
                                dialog.dismiss();
                                // exportBackup declares IOException but catches everything itself,
                                // so this catch only satisfies the throws clause.
                                try {
                                    exportBackup();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                        // Undo button
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.undo)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });
            // Local backup: Import
            Button import_backup = findViewById(R.id.import_backup);
            import_backup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setView(R.layout.dialog_import);
                        builder.setCancelable(true);
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        // Ok button
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Value 2 tells onRequestPermissionsResult to rerun the import
                                // after a grant.
                                LocalBackupOperation = 2;
                                dialog.dismiss();
                                try {
                                    importBackup();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                        // Undo button
                        Objects.requireNonNull(dialog.<View>findViewById(R.id.undo)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });
        } catch (Exception error) {
            // setup errors are silently ignored
        }
    }

    @Override
    public void onPause() {
      super.onPause();
    }

    @Override
    public  void onResume(){
        super.onResume();
    }

  @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // Looked up once as the anchor for the denial snackbar.
            final LinearLayout linear = findViewById(R.id.linear);
            switch (requestCode) {
                case PERMISSION_WRITE_EXTERNAL_STORAGE:
                    // Only one permission is requested, so exactly one result is expected. An
                    // empty array, which Android delivers when the request is interrupted, is
                    // treated as a denial here.
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if(LocalBackupOperation == 1) {
                            try {
                                // Permission is now granted, so exportBackup takes its copy path
                                // instead of asking again.
                                exportBackup();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Reset so that a later unrelated grant does not repeat the operation.
                            LocalBackupOperation = 0;
                        }
                        else if(LocalBackupOperation == 2) {
                            try {
                                importBackup();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            LocalBackupOperation = 0;
                        }
                        else {
                            // No pending operation or an unknown value: there is nothing to
                            // resume.
                            LocalBackupOperation = 0;
                        }
                    } else {
                        // A denial also clears the pending operation, so the user must press
                        // export or import again.
                        Snackbar.make(linear, R.string.permission_denied, Snackbar.LENGTH_LONG).show(); /* show snackbar */
                        LocalBackupOperation = 0;
                    }
                    break;
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private void requestExternalStoragePermission() {
        // The result arrives later in onRequestPermissionsResult. The export or import method that
        // called this returns without copying anything.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Copies each private JSON file to the LinKeep folder in external storage. A file that does
     * not exist privately is skipped. Each copy fails on its own, and any failure shows the error
     * snackbar instead of the success one.
     */
    public void exportBackup() throws IOException {
        try {
            // Without the permission nothing is copied and no snackbar shows; only the request is
            // made.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File privateFolder = getApplicationContext().getFilesDir();
                // Fixed LinKeep folder at the root of shared external storage, the same path
                // importBackup reads.
                File folder = new File(Environment.getExternalStorageDirectory(), "LinKeep");
                if (!folder.exists()) {
                    // mkdir creates only this last folder level. If it fails, the writes below
                    // fail and the error snackbar shows.
                    folder.mkdir();
                }
                // Stays true when no private file exists, so an empty export still shows the
                // success snackbar. For example, if the DATA copy fails and CATEGORIES and ARCHIVE
                // succeed, exported ends false and the error snackbar shows.
                boolean exported = true;
                File dataFile = new File(privateFolder, DATA);
                if (dataFile.exists()) {
                    try {
                        String string = ReadFile(dataFile);
                        // FileWriter replaces any earlier backup file of the same name rather than
                        // appending to it.
                        WriteExternalFile(folder, DATA, string);
                    } catch (IOException e) {
                        e.printStackTrace();
                        exported = false;
                    }
                }
                File categoryFile = new File(privateFolder, CATEGORIES);
                if (categoryFile.exists()) {
                    try {
                        String string = ReadFile(categoryFile);
                        WriteExternalFile(folder, CATEGORIES, string);
                    } catch (IOException e) {
                        e.printStackTrace();
                        exported = false;
                    }
                }
                File archiveFile = new File(privateFolder, ARCHIVE);
                if (archiveFile.exists()) {
                    try {
                        String string = ReadFile(archiveFile);
                        WriteExternalFile(folder, ARCHIVE, string);
                    } catch (IOException e) {
                        e.printStackTrace();
                        exported = false;
                    }
                }
                LinearLayout linear = findViewById(R.id.linear);
                // One snackbar covers all three files, so it does not say which file failed.
                Snackbar.make(linear, getString(exported ? R.string.local_backup_export_ok : R.string.local_backup_export_error), Snackbar.LENGTH_LONG).show();
            } else {
                requestExternalStoragePermission();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Copies each JSON file from the external LinKeep folder into private storage, overwriting the
     * private copy. A file absent from the backup folder leaves its private file unchanged.
     * Without permission, it only requests the permission, just as exportBackup does.
     */
    public void importBackup() throws IOException {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                LinearLayout linear = findViewById(R.id.linear);
                File privateFolder = getApplicationContext().getFilesDir();

                File folder = new File(Environment.getExternalStorageDirectory(), "LinKeep");
                // Checked before any file is touched, so a missing folder changes nothing and
                // shows only the import error snackbar.
                if (!folder.exists()) {
                    Snackbar.make(linear, getString(R.string.local_backup_import_error), Snackbar.LENGTH_LONG).show();
                } else {
                    File dataFile = new File(folder, DATA);
                    if (dataFile.exists()) {
                        try {
                            String string = ReadFile(dataFile);
                            // WriteFile handles its own IOException, so this catch sees only
                            // failures from ReadFile.
                            WriteFile(privateFolder, DATA, string);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    File categoryFile = new File(folder, CATEGORIES);
                    if (categoryFile.exists()) {
                        try {
                            String string = ReadFile(categoryFile);
                            WriteFile(privateFolder, CATEGORIES, string);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    File archiveFile = new File(folder, ARCHIVE);
                    if (archiveFile.exists()) {
                        try {
                            String string = ReadFile(archiveFile);
                            WriteFile(privateFolder, ARCHIVE, string);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    /* Request backup */
                    BackupManager bmgr = new BackupManager(context);
                    // dataChanged asks Android's backup service to schedule a backup of this app,
                    // since its private data has just been replaced.
                    bmgr.dataChanged();
                    // Records true under backup_pending in the shared preferences.
                    sp.edit().putBoolean("backup_pending", true).apply();
                    // Shown whenever the folder exists, even when no file was found or a read
                    // failed.
                    Snackbar.make(linear, getString(R.string.local_backup_import_ok), Snackbar.LENGTH_LONG).show();
                }
            } else {
                requestExternalStoragePermission();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Reads a text file line by line and rejoins the lines with the platform line separator,
     * appending one after every line. Example: contents a, newline, b with a newline separator
     * come back as a, newline, b, newline; an empty file gives an empty string. Capacity starts at
     * the file's byte length, cast to int.
     */
    private String ReadFile(File data) throws IOException {
        StringBuilder text = new StringBuilder((int) data.length());
        // Scanner(File) throws FileNotFoundException, an IOException, when the file cannot be
        // opened; each caller catches it for that file alone.
        Scanner scanner = new Scanner(data);
        while (scanner.hasNextLine()) {
            text.append(scanner.nextLine()).append(System.lineSeparator());
        }
        String string = text.toString();
        scanner.close();
        return string;
    }

    /**
     * Writes content to folder/file, replacing any existing file. Try-with-resources closes the
     * writer even when write throws, and the IOException propagates so exportBackup can mark the
     * export as failed.
     */
    private void WriteExternalFile(File folder, String file, String content) throws IOException {
        try (FileWriter currentWriter = new FileWriter(new File(folder, file))) {
            currentWriter.write(content);
            currentWriter.flush();
        }
    }

    /**
     * Catches and prints its own IOException, so it never throws to importBackup.
     */
    private void WriteFile(File privateFolder, String file, String content) {
        try {
            // Holds MainActivity.sDataLock during the write, so it cannot interleave with other
            // code that synchronizes on that object.
            synchronized (MainActivity.sDataLock) {
                try (FileWriter currentWriter = new FileWriter(new File(privateFolder, file))) {
                    currentWriter.write(content);
                    currentWriter.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so back always closes this screen.
        finish();  /* close the activity */
    }

}
