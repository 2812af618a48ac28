package com.zalneria.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Wraps one scrolling child (ListView, ScrollView, WebView...). Pulling down while the child is at
 * its top starts a refresh; pulling up while it is at its bottom starts a load-more, when
 * load-more is on. A header or footer text shows the state until the caller ends it with
 * refreshSuccess / refreshFailed / loadmoreSuccess / loadmoreFailed.
 */
public class RefreshLoadmoreLayout extends RefreshView {

    private static final int IDLE = 0;
    private static final int PULL_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int PULL_LOADMORE = 3;
    private static final int LOADINGMORE = 4;

    private int state = IDLE;
    private boolean loadmoreable = true;
    private RefreshLoadmoreListener listener;
    private View content;
    private TextView header;
    private TextView footer;
    /** Height of the header and footer, also the distance a pull must reach. */
    private int barHeight;
    private int touchSlop;
    private float startY;
    private float offset;

    public RefreshLoadmoreLayout(Context context) {
        super(context);
        init(context);
    }

    public RefreshLoadmoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = newBar(context, Gravity.TOP);
        footer = newBar(context, Gravity.BOTTOM);
    }

    private TextView newBar(Context context, int gravity) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(0xFF999999);
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child from the layout file is the content; the bars sit off screen until pulled.
        content = getChildAt(0);
        addView(header);
        addView(footer);
        setOffset(0);
    }

    public void setOnStartListener(RefreshLoadmoreListener listener) {
        this.listener = listener;
    }

    public void setLoadmoreable(boolean loadmoreable) {
        this.loadmoreable = loadmoreable;
    }

    public void refreshSuccess() {
        end();
    }

    public void refreshFailed() {
        end();
    }

    public void loadmoreSuccess() {
        end();
    }

    public void loadmoreFailed() {
        end();
    }

    /** Each end call ends whichever of refresh or load-more is running. */
    private void end() {
        if (state == REFRESHING || state == LOADINGMORE) {
            state = IDLE;
            setOffset(0);
        }
    }

    /**
     * Moves the content by offset (positive: pulled down, negative: pulled up) and the header or
     * footer with it.
     */
    private void setOffset(float offset) {
        this.offset = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setTranslationY(offset - barHeight);
        footer.setTranslationY(offset + barHeight);
    }

    /**
     * Starts a pull when the finger has moved past the touch slop in a direction the child cannot
     * scroll any further.
     */
    private boolean startPull(float y) {
        float dy = y - startY;
        if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            state = PULL_REFRESH;
            header.setText("下拉刷新");
        } else if (dy < -touchSlop && loadmoreable && (content == null || !content.canScrollVertically(1))) {
            state = PULL_LOADMORE;
            footer.setText("上拉加载更多");
        } else {
            return false;
        }
        startY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (state == IDLE) {
                return startPull(ev.getY());
            }
            break;
        }
        return state == PULL_REFRESH || state == PULL_LOADMORE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            // Keep the gesture even when the child does not take it, so a pull can still start.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (state == IDLE) {
                startPull(ev.getY());
            } else if (state == PULL_REFRESH) {
                // Half the finger's distance, for a feel of resistance.
                setOffset(Math.max(0, (ev.getY() - startY) / 2));
                header.setText(offset >= barHeight ? "松开刷新" : "下拉刷新");
            } else if (state == PULL_LOADMORE) {
                setOffset(Math.min(0, (ev.getY() - startY) / 2));
                footer.setText(-offset >= barHeight ? "松开加载更多" : "上拉加载更多");
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            release(ev.getActionMasked() == MotionEvent.ACTION_UP);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Ends the pull: past the threshold it starts the refresh or load-more and tells the listener,
     * otherwise the content springs back.
     */
    private void release(boolean up) {
        if (state == PULL_REFRESH && up && offset >= barHeight) {
            state = REFRESHING;
            setOffset(barHeight);
            header.setText("正在刷新...");
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (state == PULL_LOADMORE && up && -offset >= barHeight) {
            state = LOADINGMORE;
            setOffset(-barHeight);
            footer.setText("正在加载...");
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else if (state == PULL_REFRESH || state == PULL_LOADMORE) {
            state = IDLE;
            setOffset(0);
        }
    }
}
