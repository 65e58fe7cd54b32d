package com.lanrovex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a header row (pull down or tap: refresh) and a footer row (tap or scroll to the
 * end: load more). The header is always row 0, so item rows start at position 1.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	private final TextView mHeader;
	private final TextView mFooter;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadListener;
	private boolean mCanRefresh = true;
	private boolean mCanLoadMore = true;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY = -1;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		mHeader.setPadding(0, 20, 0, 20);
		mHeader.setText("下拉刷新");
		mHeader.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setPadding(0, 20, 0, 20);
		mFooter.setText("加载更多");
		mFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
		mHeader.setVisibility(canRefresh ? VISIBLE : GONE);
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		mFooter.setVisibility(canLoadMore ? VISIBLE : GONE);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mFooter.setText("加载更多");
	}

	private void refresh() {
		if (!mCanRefresh || mRefreshing || mRefreshListener == null) return;
		mRefreshing = true;
		mHeader.setText("正在刷新…");
		mRefreshListener.onRefresh();
	}

	private void loadMore() {
		if (!mCanLoadMore || mLoading || mLoadListener == null) return;
		mLoading = true;
		mFooter.setText("正在加载…");
		mLoadListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0 && ev.getY() - mDownY > mHeader.getHeight() * 2) {
			refresh();
		}
		return super.onTouchEvent(ev);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 2) {
			loadMore();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
