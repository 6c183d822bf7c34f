/*
 * Builds a CustomGridView and a NavBarView over the same five-item adapter inside one
 * LinearLayout, lays the tree out three times at a fixed 1280x720, and checks three things across
 * the passes: each view keeps exactly one child per item, focus stays on the child focused after
 * the first pass, and the bar's items sit one above another.
 */
package com.cyvolio.timealbum.tv;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.cyvolio.timealbum.tv.ui.view.CustomGridView;
import com.cyvolio.timealbum.tv.ui.view.NavBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The adapter-fed layouts of ui/view: each layout pass places the adapter's items once and leaves the focus be. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class ViewsTest {

    @Test
    public void gridAndNavBarKeepOneViewAnItemAndTheFocusOverRepeatedLayouts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = List.of("a", "b", "c", "d", "e");
        CustomGridView<String> grid = new CustomGridView<>(activity);
        grid.setColumnNum(3);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        NavBarView bar = new NavBarView(activity);
        bar.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        LinearLayout root = new LinearLayout(activity);
        root.addView(grid);
        root.addView(bar);
        activity.setContentView(root);

        layOut(root);
        // Kept as a reference across the later passes; if a pass rebuilt the grid's children, this
        // view would no longer be in the grid and the focus assert below would fail.
        View second = grid.getChildAt(1);
        assertTrue(second.requestFocus());
        layOut(root);
        layOut(root);
        // Five items give five children; children added again on every pass would show here as
        // more than five.
        assertEquals(5, grid.getChildCount());
        assertEquals(5, bar.getChildCount());
        assertTrue(second.isFocused());
        assertTrue(bar.getChildAt(4).getTop() > bar.getChildAt(3).getTop());   // stacked top to bottom
    }

    /** A layout pass that reaches both views, as a resize or a new layout request of theirs does. */
    private static void layOut(LinearLayout root) {
        // Asking each child for a new layout first stops measure from skipping a view whose spec
        // has not changed, so every pass really runs both views' measure and layout.
        for (int i = 0; i < root.getChildCount(); i++) root.getChildAt(i).requestLayout();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
    }
}
