package com.brasavel.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brasavel.capsule.R;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    @Test
    public void swipedRowShowsItsMenuAndReportsTheClick() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        list.setMenuCreator(menu -> {
            SwipeMenuItem item = new SwipeMenuItem(activity);
            item.setWidth(100);
            item.setTitle(R.string.widget_delete);
            menu.addMenuItem(item);
        });
        final int[] clicked = {-1, -1};
        list.setOnMenuItemClickListener((position, menu, index) -> {
            clicked[0] = position;
            clicked[1] = index;
            return false;
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 280; x >= 150; x -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-100, row.getChildAt(0).getLeft());

        ArrayList<View> found = new ArrayList<View>();
        row.findViewsWithText(found, "Delete", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals(1, clicked[0]);
        assertEquals(0, clicked[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, row.getChildAt(0).getLeft());
    }
}
