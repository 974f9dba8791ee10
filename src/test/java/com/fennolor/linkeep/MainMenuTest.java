/*
 * Tests of the main screen's toolbar and menu: search narrowing the list, the list or grid layout
 * switch and its saved setting, the first-start tour, and the menu sheet that opens other screens.
 * Helpers let the main looper run through timed work, find the tour's overlay on the window and
 * press the toolbar's navigation button. The setting tests read the same default SharedPreferences
 * that AppTest sets up.
 */
package com.fennolor.linkeep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainMenuTest extends AppTest {

    /**
     * Runs the main looper two seconds ahead so delayed posts, such as the tour's next step
     * appearing, have run.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The tour view is looked for as the last child of the window's decor view; null means no step
     * is showing.
     */
    private TapTargetView tour(Activity a) {
        settle();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TapTargetView ? (TapTargetView) last : null;
    }

    private RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerview);
    }

    /**
     * Joins the names of all adapter items with spaces, laying out each card in turn.
     */
    private String names(Activity a) {
        String s = "";
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++)
            s += ((TextView) card(a, i).findViewById(R.id.text_name)).getText() + " ";
        return s.trim();
    }

    /**
     * The toolbar's navigation button is an ImageButton child, so clicking each ImageButton child
     * presses it.
     */
    private void up(Activity a) {
        Toolbar t = a.findViewById(R.id.toolbar);
        for (int i = 0; i < t.getChildCount(); i++)
            if (t.getChildAt(i) instanceof ImageButton) click(t.getChildAt(i));
    }

    @Test
    public void searchNarrowsByNameOrDescriptionUntilClosed() throws Exception {
        write("linkeep-data.json", "[{\"id\":1,\"name\":\"Docs\",\"url\":\"https://a.example\"},"
                + "{\"id\":2,\"name\":\"News\",\"url\":\"https://b.example\",\"description\":\"daily docs\"},"
                + "{\"id\":3,\"name\":\"Mail\",\"url\":\"https://docs.example\"}]");
        MainActivity main = start(MainActivity.class);
        main.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        View search = main.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, search.getVisibility());
        ((EditText) ((ViewGroup) search).getChildAt(0)).setText("DOCS");
        idle();
        // "DOCS" matches Docs by name and News by its description, but not Mail, whose docs
        // appears only in its URL, so the search is case-insensitive and ignores URLs.
        assertEquals("Docs News", names(main));
        // The test expects canDeleteOrMove to be off while a search narrows the list and on again
        // once back closes the search.
        assertFalse(main.canDeleteOrMove);
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("Docs News Mail", names(main));
        assertTrue(main.canDeleteOrMove);
    }

    @Test
    public void layoutItemSwitchesListAndGridAndIsRemembered() throws Exception {
        write("linkeep-data.json", "[{\"id\":1,\"name\":\"Docs\",\"url\":\"https://a.example\",\"category\":\"Work\"}]");
        MainActivity main = start(MainActivity.class);
        // The default layout is a staggered grid with two spans.
        assertEquals(2, ((StaggeredGridLayoutManager) list(main).getLayoutManager()).getSpanCount());
        main.toolbar.getMenu().performIdentifierAction(R.id.action_layout, 0);
        assertTrue(list(main).getLayoutManager() instanceof LinearLayoutManager);
        // The layout item stores isListView as true.
        assertTrue(prefs.getBoolean("isListView", false));

        MainActivity again = start(MainActivity.class);
        // A new main screen reads the setting and starts as a list.
        assertTrue(list(again).getLayoutManager() instanceof LinearLayoutManager);
        click(card(again, 0).findViewById(R.id.chip));
        FilterActivity filter = follow(FilterActivity.class);
        // The filter screen also follows the setting, and switching it there writes false back.
        assertTrue(list(filter).getLayoutManager() instanceof LinearLayoutManager);
        shadowOf(filter).clickMenuItem(R.id.action_layout);
        assertTrue(list(filter).getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertFalse(prefs.getBoolean("isListView", true));
    }

    @Test
    public void tourShowsOnFirstStartUntilFinishedAndIntroSwitchBringsItBack() {
        prefs.edit().putBoolean("first_start", true).commit();
        MainActivity main = start(MainActivity.class);
        // The tour has four steps, targeting the add button, the layout item, the about view and
        // the add button again.
        for (int id : new int[]{R.id.fab, R.id.action_layout, R.id.about, R.id.fab}) {
            TapTargetView step = tour(main);
            assertNotNull(step);
            // first_start stays true while any step is showing, so a tour left unfinished shows
            // again.
            assertTrue(prefs.getBoolean("first_start", false));
            // tap the centre of the step's target
            View target = main.findViewById(id);
            int[] p = new int[2];
            target.getLocationInWindow(p);
            // Centre of the target in window coordinates, where each step expects the tap.
            float x = p[0] + target.getWidth() / 2f, y = p[1] + target.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same point and time form the tap.
            step.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            step.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
        assertNull(tour(main));
        // first_start turns false only after the last step, and a new start then shows no tour.
        assertFalse(prefs.getBoolean("first_start", true));
        assertNull(tour(start(MainActivity.class)));

        // The intro switch in settings sets first_start back to true, so the next start shows the
        // tour again.
        click(start(SettingsActivity.class).findViewById(R.id.intro_switch));
        assertTrue(prefs.getBoolean("first_start", false));
        assertNotNull(tour(start(MainActivity.class)));
    }

    @Test
    public void menuSheetOpensScreensThatUpAndBackLeave() {
        MainActivity main = start(MainActivity.class);
        int[] rows = {R.id.categories, R.id.archive, R.id.settings};
        Class<?>[] screens = {CategoriesActivity.class, ArchiveActivity.class, SettingsActivity.class};
        // Index i pairs each row of the sheet with the screen it is expected to open.
        for (int i = 0; i < 3; i++) {
            up(main);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            // Tapping a row both dismisses the sheet and starts its screen.
            click(sheet.findViewById(rows[i]));
            assertFalse(sheet.isShowing());
            AppCompatActivity s = follow(screens[i].asSubclass(AppCompatActivity.class));
            // Robolectric's system side turns navigateUpTo down, so the up arrow is checked up to its target
            assertNotNull(((Toolbar) s.findViewById(R.id.toolbar)).getNavigationIcon());
            // The up arrow's parent is MainActivity for each of the three screens.
            assertEquals(MainActivity.class.getName(), s.getSupportParentActivityIntent().getComponent().getClassName());
            s.onBackPressed();
            // Back finishes each screen.
            assertTrue(s.isFinishing());
        }
    }
}
