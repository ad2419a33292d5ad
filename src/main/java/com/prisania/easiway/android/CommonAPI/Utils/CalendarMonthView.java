/*
 * Shows a seven-column grid of month cells backed by a CalendarMonthAdapter and turns taps into a
 * selection. A tap on a cell with empty day text is ignored; otherwise the adapter records the
 * position, the views are redrawn, and the registered OnDataSelectionListener is told. The year,
 * month and selected-day accessors read straight from the adapter, so they need setAdapter to have
 * run first.
 */
package com.prisania.easiway.android.CommonAPI.Utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class CalendarMonthView extends GridView {

    static int bg = Color.rgb(241, 241, 242);

    private OnDataSelectionListener selectionListener;
    CalendarMonthAdapter adapter;

    public CalendarMonthView(Context context) {
        super(context);
        init();
    }

    /**
     * Reads the adapter field directly, so it fails before setAdapter; the value is the adapter's
     * cached year.
     */
    public int curYear(){
        return adapter.curYear;
    }

    /**
     * Zero-based, as Calendar.MONTH is.
     */
    public int curMonth(){
        return adapter.curMonth;
    }

    public int selDay(){
        return adapter.getSelectedDay();
    }

    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(bg);
        setVerticalSpacing(4);
        setHorizontalSpacing(0);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        // Seven columns match the adapter's row length, so cell position modulo 7 is the weekday
        // column.
        setNumColumns(7);


        setOnItemClickListener(new OnItemClickAdapter());
    }

    /**
     * The cast means only a CalendarMonthAdapter may be passed; any other BaseAdapter throws
     * ClassCastException after the grid has already taken it.
     */
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);

        this.adapter = (CalendarMonthAdapter) adapter;
    }

    @Override
    public BaseAdapter getAdapter() {
        return (BaseAdapter) super.getAdapter();
    }

    public void setOnDataSelectionListener(OnDataSelectionListener listener) {
        this.selectionListener = listener;
    }

    public OnDataSelectionListener getOnDataSelectionListener() {
        return this.selectionListener;
    }

    class OnItemClickAdapter implements AdapterView.OnItemClickListener {

        public OnItemClickAdapter() {
            super();
        }

        @Override
        public void onItemClick(AdapterView parent, View v, int position,
                                long id) {
            // in case of blank box, ignore
            String s = ((MonthItemView) v).getDayText().toString();

            if (CalendarMonthView.this.adapter != null) {
                if (!s.equals("")) {
                    CalendarMonthView.this.adapter.setSelectedPosition(position);
                    // Invalidation rebuilds every visible cell, so the old selection loses its
                    // highlight and the new one gains it.
                    CalendarMonthView.this.adapter.notifyDataSetInvalidated();
                }
            }

            if (CalendarMonthView.this.selectionListener != null) {
                // The same empty-text check keeps the listener from hearing about blank padding
                // cells.
                if (!s.equals("")) {
                    CalendarMonthView.this.selectionListener.onDataSelected(
                            parent, v, position, id);
                }
            }
        }
    }
}
