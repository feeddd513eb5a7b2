// Stand-in for com.markupartist.android.widget.PullToRefreshListView (not served):
// a ListView whose first row is a header; pulling the list down from its top past the header's
// mark and letting go shows "updating" there and calls OnRefreshListener.onRefresh, until
// onRefreshComplete. Adapter positions start at 1 because of the header row.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private final TextView headerText;
    private final int releaseDistance;
    private OnRefreshListener onRefreshListener;
    private int state = IDLE;
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout header = new FrameLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        headerText.setPadding(pad, pad, pad, pad);
        headerText.setVisibility(View.GONE);
        header.addView(headerText);
        // The header is added as not selectable and with no click handling, so it cannot be tapped
        // to refresh, while the real library's header also offers tap to refresh.
        addHeaderView(header, null, false);
        releaseDistance = pad * 6;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void onRefreshComplete() {
        setState(IDLE);
    }

    private void setState(int newState) {
        state = newState;
        switch (state) {
            case PULL:
                headerText.setText("Desliza hacia abajo para actualizar");
                break;
            case RELEASE:
                headerText.setText("Suelta para actualizar");
                break;
            case REFRESHING:
                headerText.setText("Actualizando…");
                break;
        }
        headerText.setVisibility(state == IDLE ? View.GONE : View.VISIBLE);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == REFRESHING) break;
                if (downY < 0 && atTop()) downY = ev.getY();
                if (downY >= 0 && ev.getY() > downY) {
                    setState(ev.getY() - downY > releaseDistance ? RELEASE : PULL);
                } else if (state != IDLE) {
                    setState(IDLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(REFRESHING);
                    if (onRefreshListener != null) onRefreshListener.onRefresh();
                } else if (state != REFRESHING) {
                    setState(IDLE);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
