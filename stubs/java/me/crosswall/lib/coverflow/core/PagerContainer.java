// Stand-in for me.crosswall.lib.coverflow.core.PagerContainer (coverflow library, not served):
// a FrameLayout holding a ViewPager (its ViewPager child from the layout, or one it makes) whose
// neighbouring pages stay visible beside it; touches on them are handed to the pager.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout {

    private ViewPager pager;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getViewPager();
    }

    public ViewPager getViewPager() {
        if (pager == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ViewPager) pager = (ViewPager) child;
            }
            if (pager == null) {
                pager = new ViewPager(getContext());
                addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            if (pager.getId() == View.NO_ID) pager.setId(View.generateViewId());
            pager.setClipChildren(false);
        }
        return pager;
    }

    // A touch beside the pager (on a neighbouring page) is moved into the pager's own coordinates.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewPager p = getViewPager();
        ev.offsetLocation(-p.getLeft(), -p.getTop());
        return p.dispatchTouchEvent(ev);
    }
}
