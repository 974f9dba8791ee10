/*
 * Robolectric tests for the settings screen. Its three switches are stored in shared preferences
 * and change how link cards look, and the FAQ and changelog open and close. The backup buttons
 * copy the three JSON data files out to a LinKeep folder on external storage, behind the write
 * permission, and back again. The last test saves a link and checks that a backup is asked for and
 * marked pending. It then runs the backup agent once and reads the last-backup time and size that
 * the settings screen shows.
 */
package com.fennolor.linkeep;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class SettingsTest extends AppTest {
    /**
     * The three data files the backup copies; the export, import and size checks all loop over
     * exactly these names.
     */
    private static final String[] FILES = {"linkeep-data.json", "linkeep-categories.json", "linkeep-archive.json"};
    /**
     * Export folder under the external storage root; the tests check whether it exists, and one
     * writes a plain file at this path so the folder cannot be made.
     */
    private final File backup = new File(Environment.getExternalStorageDirectory(), "LinKeep");

    /**
     * Reads a view's text as a String so it can be compared with assertEquals.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a backup button and the ok of its dialog. */
    private void confirm(SettingsActivity s, int button) {
        click(s.findViewById(button));
        // Must come after the click, since the confirm dialog only exists once the button has been
        // tapped.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
    }

    private void writeAll() throws Exception {
        // Gives each file different content, a JSON array holding its own name plus a newline, so
        // a missing copy or a copy to the wrong file fails the per-file comparisons.
        for (String f : FILES) write(f, "[\"" + f + "\"]\n");
    }

    @Test
    public void switchesAreKeptAndApplyToCardsFaqAndChangelogOpen() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        // Each switch starts off and one click turns it on; the asserts read each key with a
        // default of false, so only a stored true passes.
        for (int id : new int[]{R.id.intro_switch, R.id.category_switch, R.id.url_switch}) click(settings.findViewById(id));
        assertTrue(prefs.getBoolean("first_start", false));
        assertTrue(prefs.getBoolean("hide_category", false));
        assertTrue(prefs.getBoolean("show_url", false));

        // This link has both a category and a subcategory, so the hide-category setting has
        // something to hide on the main screen started next.
        write("linkeep-data.json", "[{\"id\":1,\"name\":\"A\",\"url\":\"https://a.example\",\"category\":\"Work\",\"subCategory\":\"Dev\"}]");
        View card = card(start(MainActivity.class), 0);
        // With hide_category set, both chip and chip2 are gone, while show_url makes the url line
        // visible with the link's own url.
        assertEquals(View.GONE, card.findViewById(R.id.chip).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.chip2).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.text_url).getVisibility());
        assertEquals("https://a.example", ((TextView) card.findViewById(R.id.text_url)).getText().toString());

        click(settings.findViewById(R.id.faq));
        FAQActivity faq = follow(FAQActivity.class);
        ArrayList<View> found = new ArrayList<>();
        faq.getWindow().getDecorView().findViewsWithText(found, "How do I add a link?", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match shows the FAQ list was filled, and filled only once.
        assertEquals(1, found.size());
        // up is handled by navigating to the parent; Robolectric does not carry navigateUpTo out
        assertTrue(shadowOf(faq).clickMenuItem(android.R.id.home));
        // So the test checks only that the menu handled home and that the declared parent is the
        // settings screen.
        assertEquals(SettingsActivity.class.getName(), faq.getParentActivityIntent().getComponent().getClassName());

        click(settings.findViewById(R.id.changelog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The changelog dialog's own button must close it.
        click(dialog.findViewById(R.id.button));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exportAsksForThePermissionAndImportCopiesBack() throws Exception {
        writeAll();
        SettingsActivity settings = start(SettingsActivity.class);
        confirm(settings, R.id.export_backup);
        PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The export asks first and writes nothing until the permission result arrives.
        assertFalse(backup.exists());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The grant goes into the shadow app before the callback is called by hand with the saved
        // request code, so the export's own permission check passes.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Backup exported", snackbar(settings));
        for (String f : FILES) {
            assertEquals("[\"" + f + "\"]\n", new String(Files.readAllBytes(new File(backup, f).toPath())));
            // Emptying each app file after its copy is checked means the later import must visibly
            // bring the exported content back.
            write(f, "[]");
        }

        confirm(settings, R.id.import_backup);
        assertEquals("Backup imported", snackbar(settings));
        for (String f : FILES) assertEquals("[\"" + f + "\"]\n", read(f));
    }

    @Test
    public void deniedPermissionOrNoBackupFolderCopiesNothing() throws Exception {
        writeAll();
        SettingsActivity settings = start(SettingsActivity.class);
        confirm(settings, R.id.export_backup);
        PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // A denied result must show its message and leave no folder behind.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", snackbar(settings));
        assertFalse(backup.exists());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        confirm(settings, R.id.import_backup);
        // The permission is granted now, but nothing was exported, so import finds no folder and
        // leaves the files as writeAll made them.
        assertEquals("No backup found", snackbar(settings));
        for (String f : FILES) assertEquals("[\"" + f + "\"]\n", read(f));

        // where the folder can't be made, the export says that it failed
        Files.write(backup.toPath(), new byte[0]);
        // The permission is already granted, so no result is replayed; the export runs at once and
        // fails on the file in the way.
        confirm(settings, R.id.export_backup);
        assertEquals("Backup could not be exported", snackbar(settings));
    }

    @Test
    public void savesAskForABackupAndTheAgentRecordsItForSettings() throws Exception {
        LinkActivity link = start(LinkActivity.class);
        ((TextView) link.findViewById(R.id.textEdit1)).setText("Docs");
        ((TextView) link.findViewById(R.id.textEdit2)).setText("https://docs.example");
        ((Toolbar) link.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        // The main screen is built from the intent the save started, then paused; after that, the
        // backup manager must report changed data and backup_pending must be set.
        Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().pause();
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
        assertTrue(prefs.getBoolean("backup_pending", false));

        write("linkeep-categories.json", "[\"Dev\"]");
        long size = 0;
        // Summed from the files on disk after the extra write, e.g. sizes of 10, 7 and 0 bytes
        // give 17; a missing file adds 0 because File.length returns 0.
        for (String f : FILES) size += new File(app.getFilesDir(), f).length();
        // a first backup (no old state): the helper's unshadowed native state reader cannot parse one
        ParcelFileDescriptor state = ParcelFileDescriptor.open(File.createTempFile("state", null), ParcelFileDescriptor.MODE_READ_WRITE);
        // A null old state and an empty output; after the run, the agent must have cleared
        // backup_pending.
        Robolectric.setupBackupAgent(LinkeepBackupAgent.class).onBackup(null, BackupDataOutputFactory.newInstance(), state);
        state.close();
        assertFalse(prefs.getBoolean("backup_pending", true));

        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals("Last backup: " + prefs.getString("backup_datetime", "none"), text(settings, R.id.backup_datetime));
        // The line before matches the stored time; this one rules out the fallback, so a time
        // really was stored.
        assertNotEquals("Last backup: none", text(settings, R.id.backup_datetime));
        // The expected value uses the same Formatter call, so the check does not depend on the
        // locale's size units.
        assertEquals("Backup size: " + Formatter.formatShortFileSize(app, size), text(settings, R.id.backup_size));
    }
}
