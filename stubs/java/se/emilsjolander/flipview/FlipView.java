// Stand-in for se.emilsjolander.flipview.FlipView (flipview library, not served):
// a FrameLayout that shows one page of its adapter at a time; a vertical drag or smoothFlipTo
// flips to another page with a turning animation.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * The library's FlipView draws the page folding in two halves and reads its orientation and
 * over-flip mode from layout attributes. This stub works differently: it turns the whole page
 * about its horizontal axis, ignores the attributes and reacts only to vertical drags.
 */
public class FlipView extends FrameLayout {

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    public interface OnOverFlipListener {
        void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance,
                        float flipDistancePerPage);
    }

    private static final int FLIP_DURATION = 300;

    private ListAdapter adapter;
    private int currentPage = 0;
    private View currentView;
    private boolean peakNext;
    private OverFlipMode overFlipMode;
    private OnFlipListener onFlipListener;
    private OnOverFlipListener onOverFlipListener;

    private final int touchSlop;
    private float downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(Math.max(0, Math.min(currentPage, getPageCount() - 1)));
        }

        @Override
        public void onInvalidated() {
            showPage(0);
        }
    };

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        showPage(0);
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setOnFlipListener(OnFlipListener listener) {
        onFlipListener = listener;
    }

    public void setOnOverFlipListener(OnOverFlipListener listener) {
        onOverFlipListener = listener;
    }

    public void setOverFlipMode(OverFlipMode mode) {
        overFlipMode = mode;
    }

    // With peakNext on, the page nudges up once it shows, hinting that another page follows.
    public void peakNext(boolean peak) {
        peakNext = peak;
    }

    public void smoothFlipTo(final int page) {
        if (page < 0 || page >= getPageCount() || page == currentPage || currentView == null) return;
        final float turn = page > currentPage ? -90f : 90f;
        currentView.animate().rotationX(turn).alpha(0f).setDuration(FLIP_DURATION / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                showPage(page);
                if (currentView == null) return;
                currentView.setRotationX(-turn);
                currentView.setAlpha(0f);
                currentView.animate().rotationX(0f).alpha(1f).setDuration(FLIP_DURATION / 2).start();
            }
        }).start();
    }

    private void showPage(int page) {
        boolean changed = page != currentPage;
        currentPage = page;
        removeAllViews();
        currentView = null;
        if (page < 0 || page >= getPageCount()) return;
        currentView = adapter.getView(page, null, this);
        addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (peakNext && page < getPageCount() - 1) {
            final View shown = currentView;
            shown.animate().translationY(-getHeight() / 10f).setDuration(FLIP_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    shown.animate().translationY(0f).setDuration(FLIP_DURATION).start();
                }
            }).start();
        }
        if (changed && onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, page, adapter.getItemId(page));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) dragging = true;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean previous = dy > 0;
                boolean overFlip = previous ? currentPage == 0 : currentPage >= getPageCount() - 1;
                if (overFlip) {
                    if (overFlipMode == OverFlipMode.RUBBER_BAND && currentView != null) {
                        currentView.setTranslationY(dy / 3f);
                    }
                    if (onOverFlipListener != null) {
                        onOverFlipListener.onOverFlip(this, overFlipMode, previous, Math.abs(dy), getHeight());
                    }
                } else if (currentView != null && getHeight() > 0) {
                    currentView.setRotationX(-90f * dy / getHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int target = dy < 0 ? currentPage + 1 : currentPage - 1;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > getHeight() / 4f
                        && target >= 0 && target < getPageCount()) {
                    smoothFlipTo(target);
                } else if (currentView != null) {
                    currentView.animate().translationY(0f).rotationX(0f).setDuration(FLIP_DURATION / 2).start();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
