/*
 * Draws one month as a grid of 8 rows by 7 columns: row 0 is the title with the month arrows, row
 * 1 holds the weekday names, and rows 2 to 7 hold the days. Three Calendars, each held at
 * midnight, make up all the state: today, the selected day, and the 1st of the shown month. onDraw
 * only reads them. onTouchEvent changes the shown month or the selected day, redraws, and passes a
 * picked day to the listener. Going back stops at today's month, and days before today are drawn
 * grey and ignore taps.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 预约日期选择：一个月的日历，第一行为月份标题（左右两端切换上月/下月），第二行为星期，
 * 其下6行日期。只能选今天及以后的日期，点中后把该日（0点）的Date交给OnItemClickListener。
 */
public class EpoCalendarView extends View {

    /**
     * Receives the tapped day at local midnight, and only for days not before today; it fires on
     * every such tap, even when that day is already selected.
     */
    public interface OnItemClickListener {
        void OnItemClick(Date downDate);
    }

    // 标题行 + 星期行 + 6行日期
    private static final int ROWS = 8;
    private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
    private static final int COLOR_SELECTED = Color.parseColor("#9DC61A");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 今天、选中的日期、显示月份的1日，均为0点
    private final Calendar mToday = Calendar.getInstance();
    /**
     * Starts as today, so today is circled before any tap; onDraw compares it by exact
     * milliseconds with each drawn day, so it must stay at midnight.
     */
    private final Calendar mSelected;
    /**
     * Always kept on day 1 at midnight; its DAY_OF_WEEK gives the number of blank cells before the
     * 1st.
     */
    private final Calendar mMonth;
    private OnItemClickListener mListener;

    public EpoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zeroing the time fields makes the millisecond equality and the before() checks compare
        // whole days; mSelected and mMonth are cloned after this, so they inherit midnight.
        mToday.set(Calendar.HOUR_OF_DAY, 0);
        mToday.set(Calendar.MINUTE, 0);
        mToday.set(Calendar.SECOND, 0);
        mToday.set(Calendar.MILLISECOND, 0);
        mSelected = (Calendar) mToday.clone();
        mMonth = (Calendar) mToday.clone();
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Folds year and month into one counter so month order holds across a year end: December 2023
     * gives 2023*12+11 = 24287 and January 2024 gives 24288.
     */
    private static int monthIndex(Calendar c) {
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the height is not fixed, it is width*8/7, which makes every cell square: a width of
        // 700 gives a height of 800 and cells of 100 by 100. An exact height spec wins over this.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // 高度未定时格子取正方形
        setMeasuredDimension(width, resolveSize(width * ROWS / 7, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) ROWS;
        mPaint.setTextSize(Math.min(cellW, cellH) * 0.4f);
        // Centres text vertically in a cell, since ascent is negative: with cellH 100, ascent -30
        // and descent 8 the baseline is (100+30-8)/2 = 61.
        float baseline = (cellH - mPaint.ascent() - mPaint.descent()) / 2;

        mPaint.setColor(Color.BLACK);
        canvas.drawText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月",
                getWidth() / 2f, baseline, mPaint);
        // Shows "<" under the same condition onTouchEvent uses to allow going back; ">" is always
        // shown.
        if (monthIndex(mMonth) > monthIndex(mToday)) {
            canvas.drawText("<", cellW / 2, baseline, mPaint);
        }
        canvas.drawText(">", cellW * 6.5f, baseline, mPaint);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH + baseline, mPaint);
        }

        // Columns start on Sunday, where DAY_OF_WEEK is 1, so this is the number of blank cells
        // before the 1st. If the 1st is a Wednesday (4), the offset is 3, day 1 lands in column 3
        // and day 5 in column (3+4)%7 = 0 of the next row.
        int offset = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar day = (Calendar) mMonth.clone();
        for (int d = 0; d < days; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            float cx = cellW * ((offset + d) % 7 + 0.5f);
            // The +2 skips the title and weekday rows; six day rows always suffice, since at most
            // 6 blanks plus 31 days fill 37 of 42 cells.
            float top = cellH * ((offset + d) / 7 + 2);
            if (day.getTimeInMillis() == mSelected.getTimeInMillis()) {
                mPaint.setColor(COLOR_SELECTED);
                canvas.drawCircle(cx, top + cellH / 2, Math.min(cellW, cellH) * 0.45f, mPaint);
                mPaint.setColor(Color.WHITE);
            } else {
                // Days before today are grey, matching the rule in onTouchEvent that ignores taps
                // on them.
                mPaint.setColor(day.before(mToday) ? Color.LTGRAY : Color.BLACK);
            }
            canvas.drawText(String.valueOf(d + 1), cx, top + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifting of the finger acts. Returning true for every other event keeps the
        // gesture coming, so the UP arrives; the zero-size check guards the divisions below.
        if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        // A touch at x == width would give column 7, so the column is capped at 6. The row is not
        // capped: a row past 7 yields d of 36 or more, which the range check below rejects.
        int col = Math.min((int) (event.getX() * 7 / getWidth()), 6);
        int row = (int) (event.getY() * ROWS / getHeight());
        if (row == 0) {
            if (col == 0 && monthIndex(mMonth) > monthIndex(mToday)) {
                mMonth.add(Calendar.MONTH, -1);
                invalidate();
            } else if (col == 6) {
                mMonth.add(Calendar.MONTH, 1);
                invalidate();
            }
        } else if (row >= 2) {
            // Inverts the cell mapping of onDraw: with offset 3, row 2 column 0 gives d = -3, a
            // blank, and row 2 column 3 gives d = 0, the 1st. Row 1, the weekday names, falls
            // through and does nothing.
            int d = (row - 2) * 7 + col - (mMonth.get(Calendar.DAY_OF_WEEK) - 1);
            if (d >= 0 && d < mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Calendar day = (Calendar) mMonth.clone();
                day.add(Calendar.DAY_OF_MONTH, d);
                // 过去的日期不能预约
                if (!day.before(mToday)) {
                    // Copies the millis so mSelected stays its own object and keeps the midnight
                    // that onDraw's equality test needs.
                    mSelected.setTimeInMillis(day.getTimeInMillis());
                    invalidate();
                    if (mListener != null) {
                        mListener.OnItemClick(day.getTime());
                    }
                }
            }
        }
        return true;
    }
}
