package com.bravira.footballtransfer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bravira.footballtransfer.R;

/**
 * ListView that asks its OnLoadMoreListener for more rows once the user reaches the last row,
 * shows a loading footer meanwhile, and asks again only after onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private final View footer;
    private boolean loading;
    private boolean atEnd;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = LayoutInflater.from(context).inflate(R.layout.loadmore_footer, this, false);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void onLoadMoreComplete() {
        loading = false;
        removeFooterView(footer);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer does not count as a row, and only the step onto the last row counts, so
        // relayouts at the end do not ask again.
        int rows = totalItemCount - getFooterViewsCount();
        boolean end = rows > 0 && firstVisibleItem + visibleItemCount >= rows;
        if (end && !atEnd && !loading && onLoadMoreListener != null) {
            loading = true;
            addFooterView(footer);
            onLoadMoreListener.onLoadMore();
        }
        atEnd = end;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
