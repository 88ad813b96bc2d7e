/*
 * List view with a pull-to-refresh head and a load-more footer. onTouchEvent tracks a pull only
 * when it starts at the top and moves the head by changing its top padding. On release it either
 * starts a refresh or hides the head; the owner ends a refresh with onRefreshComplete. Loads come
 * from a footer click or from an idle scroll that shows the footer; only one runs at a time, and
 * each ends with onLoadMoreComplete, whose flag can stop further loads.
 */
package cn.dravito.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dravito.spas.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部（head）拉过自身高度后松开即刷新；
 * 滚动到底部或点击底部（loadmore）即加载更多。头部和底部不是条目，点击不会触发条目点击。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface IOnRefreshListener {
		void OnRefresh();
	}

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	private IOnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	private View headView;
	private TextView headTips;
	private ProgressBar headProgress;
	/**
	 * Measured once in the constructor. A top padding of -headHeight hides the head; 0 shows it
	 * fully.
	 */
	private int headHeight;

	private TextView loadMoreTips;

	private float downY = -1;
	private int pullDistance;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean noMoreData;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.head, this, false);
		headTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// The head is measured with UNSPECIFIED specs so its natural height is known before any
		// layout pass.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		showHead(-headHeight);
		addHeaderView(headView, null, false);

		View loadMoreView = inflater.inflate(R.layout.loadmore, this, false);
		loadMoreTips = (TextView) loadMoreView.findViewById(R.id.load_more_tv);
		loadMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(loadMoreView, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	private void showHead(int topPadding) {
		headView.setPadding(0, topPadding, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when position 0, the head, is visible and no refresh is
			// running; otherwise downY is set to -1 and move events are ignored.
			downY = getFirstVisiblePosition() == 0 && !refreshing ? ev.getY() : -1;
			pullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0) {
				// The distance is half the finger travel. With a 100 px head, a 240 px drag gives
				// 120: the padding becomes 20 and the release prompt is shown.
				pullDistance = (int) (ev.getY() - downY) / 2;
				if (pullDistance > 0) {
					showHead(pullDistance - headHeight);
					headTips.setText(pullDistance > headHeight ? R.string.loosen_get_more
							: R.string.drop_dwon_refresh);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the head's height starts a refresh only when a listener is set. Any
			// other release slides the head back out of sight, unless a refresh is already holding
			// it open.
			if (downY >= 0 && pullDistance > headHeight && refreshListener != null) {
				refreshing = true;
				showHead(0);
				headTips.setText(R.string.is_loading);
				headProgress.setVisibility(View.VISIBLE);
				refreshListener.OnRefresh();
			} else if (!refreshing) {
				showHead(-headHeight);
			}
			downY = -1;
			break;
		}
		// ListView always receives the event as well, so normal scrolling keeps working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headProgress.setVisibility(View.GONE);
		headTips.setText(R.string.drop_dwon_refresh);
		showHead(-headHeight);
	}

	private void loadMore() {
		if (!loadingMore && !noMoreData && loadMoreListener != null) {
			loadingMore = true;
			loadMoreTips.setText(R.string.is_loading);
			loadMoreListener.OnLoadMore();
		}
	}

	/**
	 * Passing true blocks every later load until a call passes false.
	 */
	public void onLoadMoreComplete(boolean noMoreData) {
		loadingMore = false;
		this.noMoreData = noMoreData;
		loadMoreTips.setText(noMoreData ? R.string.no_more_data : R.string.get_more);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the head and footer, so the last position is the footer itself.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
