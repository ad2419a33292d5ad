package com.prisania.easiway.android.CommonAPI.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewCustom extends ScrollView {
    private static final String TAG = "ScrollViewCustom";
    private final float SCROLL_THRESHOLD = 10;
    private boolean isOnClick;
    private float mDownX;
    private float mDownY;
    /**
     * Set on every scroll. It is true while the last child's bottom lies less than 300 px below
     * the visible bottom edge.
     */
    public boolean isBottom = false;

    public ScrollViewCustom(Context context) {
        super(context);
    }

    public ScrollViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
        // grab the last child placed in the ScrollView, we need it to determinate the bottom position.
        View view = getChildAt(getChildCount()-1);
        // calculate the scrolldiff
        int diff = (view.getBottom()-(getHeight()+getScrollY()+view.getTop()));
        Log.v(TAG,String.valueOf(diff));

        if( diff < 300 ){ // within 300 pixels of the end counts as the bottom
            Log.d(TAG, "MyScrollView: Bottom has been reached");

            isBottom = true;
        }else {
            isBottom = false;
        }

        super.onScrollChanged( l, t, oldl, oldt );
    }
}
