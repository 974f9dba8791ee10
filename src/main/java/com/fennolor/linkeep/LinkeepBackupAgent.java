package com.fennolor.linkeep;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Backs up the three data files for the backup service that every save asks, and records when
 * the last backup ran and how large it was for SettingsActivity.
 */
public class LinkeepBackupAgent extends BackupAgentHelper {
    private static final String[] FILES = {SettingsActivity.DATA, SettingsActivity.CATEGORIES, SettingsActivity.ARCHIVE};

    @Override
    public void onCreate() {
        addHelper("files", new FileBackupHelper(this, FILES));
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        long size = 0;
        // The same lock as every writer of the files, so none is backed up half written.
        synchronized (MainActivity.sDataLock) {
            super.onBackup(oldState, data, newState);
            for (String file : FILES) {
                size += new File(getFilesDir(), file).length();
            }
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("backup_datetime", DateFormat.getDateTimeInstance().format(new Date()))
                .putString("backup_size", Formatter.formatShortFileSize(this, size))
                .putBoolean("backup_pending", false)
                .apply();
    }
}
