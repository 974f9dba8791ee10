/*
 * Tests that a category chip on a main-screen card opens the links of that category, and that the
 * categories screen adds, removes and restores categories and opens their links. LINKS makes the
 * category and sub-category values overlap, so the counts show that a link is found through either
 * field and listed only once. FilterActivity and FilterActivityFromCategory are both checked
 * against the same fixture.
 */
package com.fennolor.linkeep;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CategoriesTest extends AppTest {
    /**
     * A is Work with sub-category Dev, B is Dev in both fields, and C is Fun with no sub-category.
     */
    private static final String LINKS = "[{\"id\":1,\"name\":\"A\",\"url\":\"https://a.example\",\"category\":\"Work\",\"subCategory\":\"Dev\"},"
            + "{\"id\":2,\"name\":\"B\",\"url\":\"https://b.example\",\"category\":\"Dev\",\"subCategory\":\"Dev\"},"
            + "{\"id\":3,\"name\":\"C\",\"url\":\"https://c.example\",\"category\":\"Fun\"}]";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * card lays out the list before the holder at the position is looked up.
     */
    private String name(Activity a, int position) {
        return ((TextView) card(a, position).findViewById(R.id.text_name)).getText().toString();
    }

    @Test
    public void categoryChipsFilterTheLinksOfThatCategoryOrSubCategory() throws Exception {
        write("linkeep-data.json", LINKS);
        MainActivity main = start(MainActivity.class);
        // The category chip of card 0 is Work, and only A has Work, so the count is 1.
        click(card(main, 0).findViewById(R.id.chip));
        FilterActivity work = follow(FilterActivity.class);
        assertEquals("1 links in this category", text(work, R.id.filter_text));
        assertEquals("A", name(work, 0));
        assertEquals(View.GONE, work.findViewById(R.id.empty_layout).getVisibility());

        // sub-category chip: B matches as category and sub-category, it shows once
        click(card(main, 0).findViewById(R.id.chip2));
        // Dev matches A through its sub-category and B through both fields, giving 2, with A first
        // and B second as in the file.
        FilterActivity dev = follow(FilterActivity.class);
        assertEquals("2 links in this category", text(dev, R.id.filter_text));
        assertEquals("B", name(dev, 1));

        click(card(main, 2).findViewById(R.id.chip));
        // The intent C's chip made is rewritten to Home, a category no link has, to reach the
        // empty state: a count of 0 and a visible empty layout.
        Intent none = next(FilterActivity.class).putExtra("link_category", "Home");
        FilterActivity empty = start(FilterActivity.class, none);
        assertEquals("0 links in this category", text(empty, R.id.filter_text));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void categoriesAreAddedRemovedWithUndoAndOpenTheirLinks() throws Exception {
        write("linkeep-data.json", LINKS);
        write("linkeep-categories.json", "[\"Work\"]");
        ActivityController<CategoriesActivity> c = Robolectric.buildActivity(CategoriesActivity.class).setup();
        CategoriesActivity cats = c.get();
        ChipGroup group = cats.findViewById(R.id.chip_group);
        TextView field = cats.findViewById(R.id.CategoryTextEdit);
        // Saving an empty field shows "Enter a name" and adds no chip, so the group keeps the
        // single Work chip.
        click(cats.findViewById(R.id.save_icon));
        assertEquals("Enter a name", ((TextInputLayout) cats.findViewById(R.id.new_label_text)).getError());
        assertEquals(1, group.getChildCount());

        field.setText("Dev");
        click(cats.findViewById(R.id.save_icon));
        assertEquals(2, group.getChildCount());
        Chip dev = (Chip) group.getChildAt(0);
        // The new Dev chip lands at index 0, before Work.
        assertEquals("Dev", dev.getText().toString());

        ((Chip) group.getChildAt(1)).performCloseIconClick();
        // Closing the close icon of the chip at index 1, Work, removes it and shows a snackbar
        // whose action brings it back.
        assertEquals("Category removed", snackbar(cats));
        assertEquals(1, group.getChildCount());
        click(cats.getWindow().getDecorView().findViewById(R.id.snackbar_action));
        assertEquals(2, group.getChildCount());
        // Pausing writes the categories, Dev then Work, in the order the chips show.
        c.pause();
        assertEquals("[\"Dev\",\"Work\"]", read("linkeep-categories.json"));

        click(dev);
        FilterActivityFromCategory links = follow(FilterActivityFromCategory.class);
        // Opening Dev lists A through its sub-category and B through its category, A first.
        assertEquals("2 links in this category", text(links, R.id.filter_text));
        assertEquals("A", name(links, 0));
    }
}
