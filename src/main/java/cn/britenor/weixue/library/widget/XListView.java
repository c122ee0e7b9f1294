/*
 * Adds a header TextView of height 0 and a footer TextView as rows that can't be selected. While
 * pull-to-refresh is on and no refresh runs, onTouchEvent grows the header by half the downward
 * finger travel when the list is at its top. A release past threshold starts onRefresh, and the
 * header stays open until stopRefresh shrinks it. Clicking the footer starts onLoadMore until
 * stopLoadMore or setPullLoadEnable clears loading.
 */
package cn.britenor.weixue.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header row (so item positions start at 1) and a
 * "加载更多" footer that calls onLoadMore when clicked.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private TextView header, footer;
	private IXListViewListener listener;
	private boolean pullRefresh = true, pullLoad = true, refreshing, loading;
	private String refreshTime;
	private float lastY = -1;
	private int pull;
	/**
	 * threshold is 60dp in pixels, used both as the pull distance that triggers a refresh and as
	 * the footer height.
	 */
	private final int threshold;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		setHeight(header, 0);
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullLoad && !loading && listener != null) {
					loading = true;
					footer.setText("正在加载…");
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// Runs after footer exists, because it sets the footer's text and height.
		setPullLoadEnable(true);
	}

	/** Changes the height in place: new LayoutParams would lose the header/footer view type and let the row be recycled. */
	private static void setHeight(TextView v, int h) {
		if (v.getLayoutParams() == null) {
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
		} else {
			v.getLayoutParams().height = h;
			v.requestLayout();
		}
	}

	private void showHeader(String text) {
		header.setText(refreshTime == null ? text : text + "\n最近更新：" + refreshTime);
		setHeight(header, pull);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) {
			stopRefresh();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		loading = false;
		footer.setText(enable ? "加载更多" : "");
		setHeight(footer, enable ? threshold : 0);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	public void stopRefresh() {
		refreshing = false;
		pull = 0;
		showHeader("");
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setText("加载更多");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pullRefresh || refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is -1 until a down event is seen, so a first move without one adds nothing.
			float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (pull > 0 || dy > 0)) {
				// Example: at density 2 threshold is 120; a 150 pixel downward move adds 75, so
				// the header reads 下拉刷新 until the finger has travelled past 240 pixels.
				pull = Math.max(0, pull + (int) (dy / 2));
				showHeader(pull >= threshold ? "松开刷新" : "下拉刷新");
				if (pull > 0) {
					// Consuming the move while the header shows keeps the list from scrolling at
					// the same time.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pull > 0) {
				// Turning the release into a cancel stops the list from treating the end of a pull
				// as a tap on an item.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			if (pull >= threshold && listener != null) {
				refreshing = true;
				// The header stays at threshold height while refreshing, and touches go straight
				// to the list until stopRefresh.
				pull = threshold;
				showHeader("正在刷新…");
				listener.onRefresh();
			} else if (pull > 0) {
				pull = 0;
				showHeader("");
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
