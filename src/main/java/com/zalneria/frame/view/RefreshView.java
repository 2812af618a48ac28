package com.zalneria.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view that can be pulled to refresh or to load more. Its listener is told which of the two the
 * user started, and is handed this view.
 */
public abstract class RefreshView extends FrameLayout {

    public RefreshView(Context context) {
        super(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called when the user has pulled far enough: onRefresh for a pull down at the top,
     * onLoadMore for a pull up at the bottom. The caller ends it with the view's success or
     * failure method.
     */
    public interface RefreshLoadmoreListener {
        void onRefresh(RefreshView refreshView);

        void onLoadMore(RefreshView refreshView);
    }
}
