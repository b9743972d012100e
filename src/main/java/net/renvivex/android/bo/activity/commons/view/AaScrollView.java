/*
 * Extends ScrollView so that each scroll change checks whether the bottom edge of the last child
 * has come into view and, if a listener is set, calls it. The listener is called on every scroll
 * change that ends at the bottom, not just the first one.
 */
package net.renvivex.android.bo.activity.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it is scrolled to the end.
 */
public class AaScrollView extends ScrollView {

    private OnBottomReachedListener mOnBottomReachedListener;

    public AaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        mOnBottomReachedListener = onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The last child is measured because it is the content that scrolls. For example, a child
        // bottom of 1000, a height of 400 and a scroll of 600 give 0, so the listener fires; a
        // scroll of 599 gives 1, so it does not.
        View content = getChildAt(getChildCount() - 1);
        if (mOnBottomReachedListener != null && content != null
                && content.getBottom() - (getHeight() + getScrollY()) <= 0) {
            mOnBottomReachedListener.onBottomReached();
        }
    }

    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
