/*
 * Tests of the link editor: its field checks, a link shared into the main screen and passed on to
 * the editor, a description given in the intent, and a category made in the editor's dialog.
 * Helpers type into the name field (textEdit1) and the URL field (textEdit2) and trigger the
 * toolbar's save item. A save that passes the checks is seen as a started MainActivity; when
 * nothing has been started, nothing was saved.
 */
package com.fennolor.linkeep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EditorTest extends AppTest {

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private void type(LinkActivity editor, String name, String url) {
        ((EditText) editor.findViewById(R.id.textEdit1)).setText(name);
        ((EditText) editor.findViewById(R.id.textEdit2)).setText(url);
    }

    /**
     * The looper is idled so that an activity started by the save is recorded before the test
     * looks for it.
     */
    private void save(LinkActivity editor) {
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
    }

    private CharSequence error(LinkActivity editor, int layout) {
        return ((TextInputLayout) editor.findViewById(layout)).getError();
    }

    @Test
    public void badLinkGivesFieldErrorsAndIsNotSaved() {
        LinkActivity editor = start(LinkActivity.class);
        save(editor);
        // An empty form gets both errors: error_name for the name and error_url1 for the URL.
        assertEquals(editor.getString(R.string.error_name), error(editor, R.id.outlinedTextField1));
        assertEquals(editor.getString(R.string.error_url1), error(editor, R.id.outlinedTextField2));
        type(editor, "Docs", "docs.example");
        // "docs.example" has no scheme: the name error goes away and the URL error changes to
        // error_url2.
        save(editor);
        assertNull(error(editor, R.id.outlinedTextField1));
        assertEquals(editor.getString(R.string.error_url2), error(editor, R.id.outlinedTextField2));
        // No started activity means the invalid form was never handed on.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nameOfSpacesIsRefusedAndFtpAccepted() {
        LinkActivity editor = start(LinkActivity.class);
        // A name of only spaces counts as empty, while an ftp URL passes the URL check.
        type(editor, "  ", "ftp://files.example");
        save(editor);
        assertEquals(editor.getString(R.string.error_name), error(editor, R.id.outlinedTextField1));
        assertNull(error(editor, R.id.outlinedTextField2));
        assertNull(shadowOf(app).getNextStartedActivity());
        type(editor, "Files", "ftp://files.example");
        save(editor);
        // The saved URL reaches MainActivity in the link_url extra.
        assertEquals("ftp://files.example", next(MainActivity.class).getStringExtra("link_url"));
    }

    @Test
    public void sharedLinkOpensEditorAndIsStored() throws Exception {
        // The subject becomes the name, the URL is cut out of the text, and the words left over
        // become the description.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this https://x.example/a nice")
                .putExtra(Intent.EXTRA_SUBJECT, "X");
        start(MainActivity.class, share.setClass(app, MainActivity.class));
        LinkActivity editor = follow(LinkActivity.class);
        assertEquals("New link", editor.getTitle().toString());
        assertEquals("X", text(editor.findViewById(R.id.textEdit1)));
        assertEquals("https://x.example/a", text(editor.findViewById(R.id.textEdit2)));
        // The description is compared with its ends trimmed.
        assertEquals("Look at this nice", text(editor.findViewById(R.id.textEdit3)).trim());
        save(editor);
        Intent saved = next(MainActivity.class);
        // The intent back to MainActivity is marked with action_send because the link came from a
        // share.
        assertTrue(saved.hasExtra("action_send"));
        MainActivity main = start(MainActivity.class, saved);
        assertTrue(read("linkeep-data.json").contains("\"url\":\"https://x.example/a\""));
        // The link is written to linkeep-data.json, and the main screen finishes rather than
        // staying open.
        assertTrue(main.isFinishing());
    }

    @Test
    public void givenDescriptionWinsOverSharedText() {
        LinkActivity editor = start(LinkActivity.class, new Intent(app, LinkActivity.class)
                .putExtra("link_url", "a http://y.example b").putExtra("link_description", "mine"));
        // Only the URL is kept from the link_url value, and the link_description extra wins over
        // the words around it.
        assertEquals("http://y.example", text(editor.findViewById(R.id.textEdit2)));
        assertEquals("mine", text(editor.findViewById(R.id.textEdit3)));
    }

    @Test
    public void newCategoryBecomesChipInBothGroupsAndIsSaved() throws Exception {
        write("linkeep-categories.json", "[\"News\"]");
        LinkActivity editor = start(LinkActivity.class);
        click(editor.findViewById(R.id.new_category));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.ok));
        // Pressing OK with an empty name shows error_category, and the dialog stays open.
        assertEquals(editor.getString(R.string.error_category),
                ((TextInputLayout) dialog.findViewById(R.id.new_label_text)).getError());
        assertTrue(dialog.isShowing());
        // The refused name adds no chip; the group still holds only News.
        assertEquals(1, ((ChipGroup) editor.findViewById(R.id.chip_group)).getChildCount());
        ((EditText) dialog.findViewById(R.id.CategoryTextEdit)).setText("Art");
        click(dialog.findViewById(R.id.ok));
        assertFalse(dialog.isShowing());
        // The new category appears in both chip groups, category and sub-category, at index 0.
        for (int id : new int[]{R.id.chip_group, R.id.chip_group2}) {
            ChipGroup group = editor.findViewById(id);
            assertEquals(2, group.getChildCount());
            assertEquals("Art", text((Chip) group.getChildAt(0)));
        }
        // The categories file is rewritten right away, Art then News, without the screen being
        // paused.
        assertEquals("[\"Art\",\"News\"]", read("linkeep-categories.json"));
    }
}
