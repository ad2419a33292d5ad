// Stand-in for WangJie's WheelView (a scrolling picker of strings): a plain list of its items, with
// offset blank rows above and below them; the first item starts selected, and a tapped item becomes
// the selection and is reported to the listener by its row (offset + its index), as the wheel does.
package com.wangjie.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {

    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private final LinearLayout rows;
    private int offset;
    private List<String> items = new ArrayList<String>();
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    // the app sets items and the listener as Kotlin properties, which need their getters
    public List<String> getItems() {
        return items;
    }

    public void setItems(final List<String> items) {
        this.items = items;
        rows.removeAllViews();
        for (int i = -offset; i < items.size() + offset; i++) {
            final TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setPadding(0, 16, 0, 16);
            if (i >= 0 && i < items.size()) {
                final int index = i + offset;
                row.setText(items.get(i));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(index);
                        if (onWheelViewListener != null) {
                            onWheelViewListener.onSelected(index, items.get(index - offset));
                        }
                    }
                });
            }
            rows.addView(row);
        }
        select(offset);
    }

    private void select(int index) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(i == index ? Color.BLACK : Color.LTGRAY);
        }
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return onWheelViewListener;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }
}
