// Stand-in for Android-PullToRefresh's PullToRefreshBase (the library is built from its own XML
// resources): a vertical layout around a scrollable view, with views built in code. Dragging down
// at the top (or up at the bottom) past a threshold and releasing starts a refresh and calls the
// refresh listener; onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private final int pullThreshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean beingDragged;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release threshold here is a fixed 48dp of raw finger travel; the library instead
        // measures the pull against the size of the indicator it is revealing.
        pullThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addLoadingLayouts(headerLayout, footerLayout);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the start and end indicators above and below the refreshable view. */
    protected void addLoadingLayouts(View header, View footer) {
        addView(header, 0);
        addView(footer);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout layout : selected()) {
                    layout.pullLabel = label;
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout layout : selected()) {
                    layout.refreshingLabel = label;
                }
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout layout : selected()) {
                    layout.releaseLabel = label;
                }
            }

            private LoadingLayout[] selected() {
                if (includeStart && includeEnd) {
                    return new LoadingLayout[] {headerLayout, footerLayout};
                } else if (includeStart) {
                    return new LoadingLayout[] {headerLayout};
                } else if (includeEnd) {
                    return new LoadingLayout[] {footerLayout};
                }
                return new LoadingLayout[0];
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final boolean isHeaderShown() {
        return headerLayout.getVisibility() == VISIBLE;
    }

    public final boolean isFooterShown() {
        return footerLayout.getVisibility() == VISIBLE;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        // Both indicators are hidden at once, whereas the library scrolls them back out of view.
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop && pullLayoutFor(dy) != null) {
                    beingDragged = true;
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                LoadingLayout pulled = pullLayoutFor(dy);
                // The indicator here simply appears or disappears, whereas the library slides it
                // into view in step with the drag.
                headerLayout.setVisibility(pulled == headerLayout ? VISIBLE : GONE);
                footerLayout.setVisibility(pulled == footerLayout ? VISIBLE : GONE);
                if (pulled != null) {
                    pulled.setText(Math.abs(dy) >= pullThreshold ? pulled.releaseLabel : pulled.pullLabel);
                }
                return true;
            case MotionEvent.ACTION_UP:
                LoadingLayout released = pullLayoutFor(dy);
                if (released != null && Math.abs(dy) >= pullThreshold) {
                    startRefresh(released == headerLayout);
                } else {
                    onRefreshComplete();
                }
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                beingDragged = false;
                return true;
        }
        return false;
    }

    /** The indicator a drag of dy pixels pulls out, or null when the mode or scroll forbids it. */
    private LoadingLayout pullLayoutFor(float dy) {
        if (refreshing) {
            return null;
        }
        if (dy > 0 && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart()) {
            return headerLayout;
        }
        if (dy < 0 && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd()) {
            return footerLayout;
        }
        return null;
    }

    /** True when the refreshable view is scrolled to its top. */
    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    /** True when the refreshable view is scrolled to its bottom. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        LoadingLayout shown = fromStart ? headerLayout : footerLayout;
        shown.setText(shown.refreshingLabel);
        shown.setVisibility(VISIBLE);
        (fromStart ? footerLayout : headerLayout).setVisibility(GONE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * This indicator is a single centred line of text, whereas the library's indicator also shows
     * an image and a progress spinner.
     */
    private static class LoadingLayout extends TextView {
        CharSequence pullLabel = "Pull to refresh";
        CharSequence releaseLabel = "Release to refresh";
        CharSequence refreshingLabel = "Loading...";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }
    }
}
