package com.prisania.easiway.android.CommonAPI.Utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchAreaExpand {

    /**
     * Lets the parent pass touches within extra pixels around the view on to it. The bounds are
     * taken after layout.
     */
    public static void expandTouchArea(final View view, final int extra) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= extra;
                rect.left -= extra;
                rect.right += extra;
                rect.bottom += extra;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
