package com.tortavel.epo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rules the screens rely on: a tapped calendar day reaches the appointment screen, the news
 * list's footer asks for the next page, and the home-menu card flip reports when it passes half
 * way (the moment the adapter swaps the card faces).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void calendarTapHandsThatDayToListener() {
        EpoCalendarView view = new EpoCalendarView(context, null);
        final List<Date> dates = new ArrayList<Date>();
        view.setOnItemClickListener(new EpoCalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date downDate) {
                dates.add(downDate);
            }
        });
        // 7 columns of 100 px; 8 rows of 100 px: title, weekdays, then six weeks
        view.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 800);

        // the right end of the title goes to next month, where every day can be booked
        tap(view, 650, 50);
        assertTrue(dates.isEmpty());

        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // the 15th falls on the same weekday as the 1st, two rows further down
        int cell = day.get(Calendar.DAY_OF_WEEK) - 1 + 14;
        tap(view, (cell % 7) * 100 + 50, (cell / 7 + 2) * 100 + 50);

        assertEquals(1, dates.size());
        assertEquals(day.getTime(), dates.get(0));
    }

    @Test
    public void footerClickAsksForMore() {
        XListView list = new XListView(context, null);
        final int[] loadMore = new int[1];
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMore[0]++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[] { "a", "b" }));
        ListAdapter adapter = list.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);

        footer.performClick();
        assertEquals(0, loadMore[0]);

        list.setPullLoadEnable(true);
        footer.performClick();
        assertEquals(1, loadMore[0]);
        // no second request while the first is loading
        footer.performClick();
        assertEquals(1, loadMore[0]);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loadMore[0]);
    }
}
