/*
 * A RecyclerView that reports the group index of its first visible row to a listener on every
 * scroll, and can bring a chosen row to the top. smoothMoveToPosition picks one of three moves by
 * where the row is. For a row below the screen it stores targetPosition, and the scroll listener
 * finishes the move once that row is laid out. The code casts the layout manager to
 * LinearLayoutManager and reads titles only from an RBaseAdapter whose items are SlideData.
 */
package com.lib.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lib.common.base.RBaseAdapter;

import java.util.List;

/**
 * 带分组索引的列表：滚动时回调第一行所在的索引（如字母），并可把某一行滚动到顶部
 */
public class SlideRecyclerView extends RecyclerView {

    private OnTitleChangedListener onTitleChangedListener;
    /**
     * The last title sent to the listener, kept so the same title is not reported twice in a row.
     */
    private String currentTitle;
    /**
     * -1 means no move is pending. Otherwise it is the adapter position the scroll listener still
     * has to pin to the top once the row appears.
     */
    private int targetPosition = -1;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                if (manager == null) {
                    return;
                }
                // smoothScrollToPosition 只把目标行滚进屏幕，这里再把它移到顶部
                if (targetPosition != -1) {
                    int first = manager.findFirstVisibleItemPosition();
                    if (targetPosition >= first && targetPosition <= manager.findLastVisibleItemPosition()) {
                        // getChildAt takes a child index, not an adapter position, so first is
                        // subtracted: with first 10 and target 14 it reads child 4. That child's
                        // top is the distance still to scroll.
                        int top = getChildAt(targetPosition - first).getTop();
                        // Cleared before scrollBy so any onScrolled that follows sees no pending
                        // move and does not apply it again.
                        targetPosition = -1;
                        scrollBy(0, top);
                    }
                }
                notifyTitle(manager.findFirstVisibleItemPosition());
            }
        });
    }

    private void notifyTitle(int position) {
        // No title comes from other adapters or from NO_POSITION (-1), which
        // findFirstVisibleItemPosition returns when no row is visible.
        if (!(getAdapter() instanceof RBaseAdapter) || position < 0) {
            return;
        }
        List<?> data = ((RBaseAdapter<?>) getAdapter()).getData();
        // Rows at or past the end of the data, and items that are not SlideData, give no title.
        if (data == null || position >= data.size() || !(data.get(position) instanceof SlideData)) {
            return;
        }
        String title = ((SlideData) data.get(position)).getIndex();
        // TextUtils.equals treats two nulls as equal, so only a real change reaches the listener.
        // The first non-null title always differs from the initial null.
        if (!TextUtils.equals(title, currentTitle)) {
            currentTitle = title;
            if (onTitleChangedListener != null) {
                onTitleChangedListener.OnTitleChangedListener(title);
            }
        }
    }

    /**
     * 把第 position 行滚动到顶部
     */
    public void smoothMoveToPosition(int position) {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        // The row is at or above the top, so scrolling up brings it in at the top edge, which is
        // already the place wanted.
        if (position <= first) {
            smoothScrollToPosition(position);
        } else if (position <= last) {
            // The row is on screen, so the list scrolls by the child's top offset. The position is
            // turned into a child index as in the listener.
            smoothScrollBy(0, getChildAt(position - first).getTop());
        } else {
            // The row is below the screen, and smoothScrollToPosition only brings it in at the
            // bottom, so the pending target lets onScrolled pull it up to the top.
            targetPosition = position;
            smoothScrollToPosition(position);
        }
    }

    public void setOnTitleChangedListener(OnTitleChangedListener onTitleChangedListener) {
        this.onTitleChangedListener = onTitleChangedListener;
    }

    public interface OnTitleChangedListener {
        void OnTitleChangedListener(String title);
    }

    /**
     * 列表数据：所在分组的索引
     */
    public static class SlideData {
        /**
         * Starts non-null, but setIndex can still store null.
         */
        private String index = "";

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }
    }
}
