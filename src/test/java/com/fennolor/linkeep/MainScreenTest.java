/*
 * Tests of the main screen's link list: loading from linkeep-data.json, adding and editing a link
 * through the editor, swiping and dragging cards with undo, and the open, copy and share actions
 * of a card. Most tests seed the data file, drive the screen through a kept ActivityController,
 * and pause it to make it write the file, which is then parsed with Gson and compared by names or
 * fields. Swipe and drag are driven by calling the ItemTouchHelper callback, read by reflection,
 * directly. The editor's save is followed by starting MainActivity with the intent the editor
 * sent, as the system would.
 */
package com.fennolor.linkeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fennolor.linkeep.models.LinkData;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class MainScreenTest extends AppTest {
    private static final String F = "linkeep-data.json";
    /**
     * Three links in the order A, B, C with ids 1 to 3; the order tests read the file back as a
     * string of these names.
     */
    private static final String ABC = "[{\"id\":1,\"name\":\"A\",\"url\":\"https://a.example\"},"
            + "{\"id\":2,\"name\":\"B\",\"url\":\"https://b.example\"},{\"id\":3,\"name\":\"C\",\"url\":\"https://c.example\"}]";

    @Test
    public void openShowsSavedLinksAsCardsOrTheEmptyHint() throws Exception {
        MainActivity empty = start(MainActivity.class);
        // With no data file the empty hint is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_layout).getVisibility());

        write("linkeep-data.json", "[{\"id\":1,\"name\":\"Docs\",\"url\":\"https://docs.example\"},"
                + "{\"id\":2,\"name\":\"News\",\"url\":\"https://news.example\",\"description\":\"daily\"}]");
        MainActivity main = start(MainActivity.class);
        // With links the hint is INVISIBLE, not GONE, and the cards show name and description.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("Docs", ((TextView) card(main, 0).findViewById(R.id.text_name)).getText().toString());
        assertEquals("daily", ((TextView) card(main, 1).findViewById(R.id.text_description)).getText().toString());
    }

    @Test
    public void addLinkPutsANewCardOnTopAndKeepsIt() throws Exception {
        write("linkeep-categories.json", "[\"Work\",\"Fun\"]");
        write(F, "[{\"id\":1,\"name\":\"Old\",\"url\":\"https://old.example\"}]");
        click(start(MainActivity.class).findViewById(R.id.fab));
        LinkActivity edit = follow(LinkActivity.class);
        assertEquals("New link", edit.getTitle().toString());
        type(edit, R.id.textEdit1, "Docs");
        type(edit, R.id.textEdit2, "https://docs.example");
        type(edit, R.id.textEdit3, "manuals");
        // Work is picked in the category group; the checkbox reveals the sub-category group where
        // Fun is picked.
        click(chip(edit, R.id.chip_group, "Work"));
        click(edit.findViewById(R.id.checkbox));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.sub_categories_layout).getVisibility());
        click(chip(edit, R.id.chip_group2, "Fun"));
        ActivityController<MainActivity> c = save(edit);
        // The new link takes position 0 and pushes Old down to 1.
        assertEquals("Docs", name(c.get(), 0));
        assertEquals("Work", text(card(c.get(), 0).findViewById(R.id.chip)));
        assertEquals("Old", name(c.get(), 1));
        c.pause();
        LinkData[] kept = links();
        assertEquals(2, kept.length);
        // The new link's id comes from the clock, so it is above the fixture's 1.
        assertTrue(kept[0].getId() > 1);
        // All five fields survive the round trip through the editor, MainActivity and the file.
        assertEquals("Docs https://docs.example manuals Work Fun", all(kept[0]));
    }

    @Test
    public void editLinkChangesTheSameCardInPlace() throws Exception {
        write("linkeep-categories.json", "[\"Work\",\"Fun\"]");
        write(F, "[{\"id\":1,\"name\":\"A\",\"url\":\"https://a.example\"},{\"id\":2,\"name\":\"B\","
                + "\"url\":\"https://b.example\",\"description\":\"d\",\"category\":\"Work\",\"subCategory\":\"Fun\"}]");
        click(card(start(MainActivity.class), 1).findViewById(R.id.button_edit));
        LinkActivity edit = follow(LinkActivity.class);
        // Edit mode sets the title and fills every field from the card, with both chips checked.
        assertEquals("Edit link", edit.getTitle().toString());
        assertEquals("https://b.example", text(edit.findViewById(R.id.textEdit2)));
        assertEquals("d", text(edit.findViewById(R.id.textEdit3)));
        assertTrue(chip(edit, R.id.chip_group, "Work").isChecked());
        assertTrue(chip(edit, R.id.chip_group2, "Fun").isChecked());
        type(edit, R.id.textEdit1, "B2");
        // The description is cleared to test how an empty value is stored.
        type(edit, R.id.textEdit3, "");
        ActivityController<MainActivity> c = save(edit);
        // Editing keeps two items, so the card is changed in place rather than added.
        assertEquals(2, c.get().adapter.getItemCount());
        assertEquals("B2", name(c.get(), 1));
        c.pause();
        LinkData[] kept = links();
        assertEquals(2, kept.length);
        assertEquals(2, kept[1].getId());
        // Id 2 is kept, and the emptied description is stored as absent, so all() prints it as
        // null.
        assertEquals("B2 https://b.example null Work Fun", all(kept[1]));
    }

    @Test
    public void swipeRemovesACardAndDragKeepsTheNewOrder() throws Exception {
        write(F, ABC);
        ActivityController<MainActivity> c = main();
        MainActivity m = c.get();
        ItemTouchHelper.Callback t = touch(m);
        // Dragging position 0 onto 1 swaps A and B, giving B, A, C.
        t.onMove(m.recyclerView, holder(m, 0), holder(m, 1));
        assertEquals("B", name(m, 0));
        c.pause();
        // Pausing writes the dragged order.
        assertEquals("BAC", names());
        c.resume();
        // Position 2 is C; swiping it shows the removal snackbar and leaves two cards, and the
        // next pause writes B, A.
        t.onSwiped(holder(m, 2), ItemTouchHelper.START);
        assertEquals("Link removed", snackbar(m));
        assertEquals(2, m.adapter.getItemCount());
        c.pause();
        assertEquals("BA", names());
    }

    @Test
    public void undoAfterASwipeRestoresTheCardAndRemovesNothing() throws Exception {
        write(F, ABC);
        ActivityController<MainActivity> c = main();
        MainActivity m = c.get();
        ItemTouchHelper.Callback t = touch(m);
        // The drag gives B, A, C, and the swipe then removes A at position 1.
        t.onMove(m.recyclerView, holder(m, 0), holder(m, 1));
        t.onSwiped(holder(m, 1), ItemTouchHelper.END);
        assertEquals("Link removed", snackbar(m));
        // a search open when the screen is left or the undo is tapped loses none of the links it hides
        m.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ((EditText) ((ViewGroup) m.findViewById(R.id.search_view)).getChildAt(0)).setText("C");
        idle();
        c.pause();
        // While the removal stands and the search shows only C, the file holds B and C: the
        // removed A is left out, but B, hidden by the search, is kept.
        assertEquals("BC", names());
        c.resume();
        // Undo brings A back, and back closes the search so the whole list shows again.
        click(m.findViewById(R.id.snackbar_action));
        m.onBackPressed();
        idle();
        // A returns to position 1, where it was swiped away.
        assertEquals("A", name(m, 1));
        c.pause();
        // the drag made before the swipe is still kept
        assertEquals("BAC", names());
    }

    @Test
    public void useLinkOpensCopiesAndSharesTheUrl() throws Exception {
        write(F, ABC);
        MainActivity m = start(MainActivity.class);
        View card = card(m, 1);
        // A tap on the card opens its URL with ACTION_VIEW.
        click(card);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://b.example", view.getDataString());
        click(card.findViewById(R.id.button_copy));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://b.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the URL on the clipboard and shows "URL copied".
        assertEquals("URL copied", snackbar(m));
        click(card.findViewById(R.id.button_share));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the URL, a newline, then the name, inside a chooser's SEND intent.
        assertEquals("https://b.example\nB", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private ActivityController<MainActivity> main() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets work posted while the screen starts run before the test acts.
        idle();
        return c;
    }

    /** Saves through the toolbar and starts the MainActivity the editor asked for. */
    private ActivityController<MainActivity> save(LinkActivity edit) {
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        idle();
        // next asserts that the editor asked for MainActivity, and its intent carries the saved
        // link to the new screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
        idle();
        return c;
    }

    private ItemTouchHelper.Callback touch(MainActivity m) throws Exception {
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        // The touch helper is the list's first item decoration; its private mCallback field is
        // read by reflection.
        return (ItemTouchHelper.Callback) f.get(m.recyclerView.getItemDecorationAt(0));
    }

    private RecyclerView.ViewHolder holder(MainActivity m, int position) {
        // card lays the list out first; without that no holder exists and
        // findViewHolderForAdapterPosition returns null.
        card(m, position);
        return m.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Finds a chip by its label; a missing label fails the test with that label in the message.
     */
    private Chip chip(Activity a, int group, String label) {
        ChipGroup g = a.findViewById(group);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (text(g.getChildAt(i)).equals(label)) return (Chip) g.getChildAt(i);
        }
        throw new AssertionError("no chip " + label);
    }

    private void type(Activity a, int field, String s) {
        ((TextView) a.findViewById(field)).setText(s);
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private String name(MainActivity m, int position) {
        return text(card(m, position).findViewById(R.id.text_name));
    }

    /**
     * Parses the data file into an array in file order.
     */
    private LinkData[] links() throws Exception {
        return new Gson().fromJson(read(F), LinkData[].class);
    }

    /**
     * Joins names with no separator, for example "BAC" after A and B swap.
     */
    private String names() throws Exception {
        StringBuilder s = new StringBuilder();
        for (LinkData l : links()) s.append(l.getName());
        return s.toString();
    }

    /**
     * Fields are joined with spaces; a missing field shows as "null", as in the edit test.
     */
    private String all(LinkData l) {
        return l.getName() + " " + l.getUrl() + " " + l.getDescription() + " " + l.getCategory() + " " + l.getSubCategory();
    }
}
