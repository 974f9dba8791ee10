/*
 * Robolectric tests of the archive screen: sharing plain text into it, reordering and swiping
 * entries with undo, and the actions on an entry card, ending with an entry turned into a link
 * through the editor. Each test seeds linkeep-archive.json with write, starts the screen through
 * the AppTest helpers, and then checks both the views and the file's text. Entries A, B and C are
 * spelled exactly as the file is expected to read back, so whole-file comparisons can be built by
 * joining them.
 */
package com.fennolor.linkeep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class ArchiveTest extends AppTest {
    /**
     * Ids 1 to 3 are far below the clock-based ids that LinkData.newId hands out, so a fixture
     * entry never collides with one made during a test.
     */
    private static final String A = "{\"id\":1,\"url\":\"http://a.example\"}",
            B = "{\"id\":2,\"url\":\"http://b.example\"}", C = "{\"id\":3,\"url\":\"http://c.example\"}";

    /**
     * Builds the intent another app's share would send: ACTION_SEND, type text/plain, the text in
     * EXTRA_TEXT.
     */
    private ArchiveActivity share(String text) {
        return start(ArchiveActivity.class, new Intent(app, ArchiveActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    /**
     * The counter line is expected to read the entry count, a space, then the archive_text string,
     * for example "2 " plus that string after one shared link joins one stored entry.
     */
    private String count(ArchiveActivity archive) {
        return ((TextView) archive.findViewById(R.id.archive_text)).getText().toString();
    }

    /**
     * card lays the list out first, because a view holder exists only for a position that has been
     * laid out.
     */
    private String url(ArchiveActivity archive, int position) {
        return ((TextView) card(archive, position).findViewById(R.id.text_url)).getText().toString();
    }

    @Test
    public void sharedLinkJoinsArchiveAndTextWithoutUrlIsRefused() throws Exception {
        write("linkeep-archive.json", "[" + A + "]");
        // The URL is cut out of the surrounding words ("see ... now") and the new entry goes to
        // position 0, above the stored A.
        ArchiveActivity archive = share("see http://b.example now");
        assertEquals("2 " + archive.getString(R.string.archive_text), count(archive));
        assertEquals("http://b.example", url(archive, 0));
        String file = read("linkeep-archive.json");
        // The new entry's id comes from the clock, so only its url is matched, while A must
        // survive character for character.
        assertTrue(file.contains("\"url\":\"http://b.example\"") && file.contains(A));
        // A second, fresh screen reads the file again, so a count of 2 here also shows that the
        // first share was written to disk.
        archive = share("no link here");
        assertEquals(archive.getString(R.string.error_archive), snackbar(archive));
        assertEquals("2 " + archive.getString(R.string.archive_text), count(archive));
        // Comparing with the text read before the refused share shows the file was left as it was.
        assertEquals(file, read("linkeep-archive.json"));
    }

    @Test
    public void dragAndSwipeWithUndoKeptAfterPause() throws Exception {
        write("linkeep-archive.json", "[" + A + "," + B + "," + C + "]");
        // The controller is kept so the test can pause the screen later and make it write the
        // file.
        ActivityController<ArchiveActivity> screen = Robolectric.buildActivity(ArchiveActivity.class).setup();
        ArchiveActivity archive = screen.get();
        RecyclerView list = archive.findViewById(R.id.recyclerview);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        // The ItemTouchHelper is the list's first item decoration; its private mCallback is read
        // by reflection so onMove and onSwiped can be called directly instead of faking touch
        // gestures.
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        // Lays out the list so that holders for positions 0 and 2 exist.
        card(archive, 0);
        // Moving position 0 to 2 in [A, B, C] gives [B, C, A], which leaves B on top.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        assertEquals("http://b.example", url(archive, 0));
        // Swiping B away leaves [C, A]: count 2, C on top, and an item_removed snackbar that
        // offers undo.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        assertEquals("2 " + archive.getString(R.string.archive_text), count(archive));
        assertEquals("http://c.example", url(archive, 0));
        assertEquals(archive.getString(R.string.item_removed), snackbar(archive));
        // Tapping the snackbar action puts B back at position 0, which brings the count back to 3.
        click(archive.getWindow().getDecorView().findViewById(R.id.snackbar_action));
        assertEquals("3 " + archive.getString(R.string.archive_text), count(archive));
        assertEquals("http://b.example", url(archive, 0));
        screen.pause();
        // The file keeps the original ids and the dragged order, so undo brought back the same
        // entry rather than a new one.
        assertEquals("[" + B + "," + C + "," + A + "]", read("linkeep-archive.json"));
    }

    @Test
    public void archiveEntryOpensCopiesSharesHelpsAndBecomesLink() throws Exception {
        write("linkeep-archive.json", "[" + A + "," + B + "]");
        ArchiveActivity archive = start(ArchiveActivity.class);
        // with no app that opens the link, the tap starts nothing and the screen stays
        shadowOf(app).checkActivities(true);
        click(card(archive, 0));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With checking off, the same tap is recorded even though nothing resolves it, so its VIEW
        // intent and URL can be inspected.
        shadowOf(app).checkActivities(false);
        click(card(archive, 0));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://a.example", view.getDataString());
        // Copy puts the URL on the clipboard and confirms with the copied snackbar.
        click(card(archive, 0).findViewById(R.id.button_copy));
        assertEquals("http://a.example", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(archive.getString(R.string.copied), snackbar(archive));
        click(card(archive, 0).findViewById(R.id.button_share));
        // Share wraps a SEND intent in a chooser; the URL travels in the inner intent's
        // EXTRA_TEXT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://a.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        ((Toolbar) archive.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_help, 0);
        // The help menu item opens a dialog; its button closes it.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        click(help.findViewById(R.id.button));
        assertFalse(help.isShowing());
        click(card(archive, 0).findViewById(R.id.button_add));
        Intent add = next(LinkActivity.class);
        // The editor is asked for with the archived entry's id, 1 here, so the entry can be
        // removed once the link is saved.
        assertEquals(1, add.getLongExtra("link_archive_id", 0));
        LinkActivity editor = start(LinkActivity.class, add);
        // The editor fills the URL field from the archived entry, so only a name has to be typed.
        assertEquals("http://a.example", ((TextView) editor.findViewById(R.id.textEdit2)).getText().toString());
        ((EditText) editor.findViewById(R.id.textEdit1)).setText("A");
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        MainActivity main = follow(MainActivity.class);
        assertEquals("A", ((TextView) card(main, 0).findViewById(R.id.text_name)).getText().toString());
        // After the save, only B is left in the archive: the entry with id 1 was removed once it
        // became a link.
        assertEquals("[" + B + "]", read("linkeep-archive.json"));
    }
}
