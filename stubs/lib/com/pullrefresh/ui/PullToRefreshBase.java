// Stand-in for the pull-to-refresh library (com.pullrefresh.ui, not served): the pulling layout.
package com.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout: a header label, the refreshable view, a footer label. Dragging down at the
 * top (or up at the end, pull-load enabled) past the trigger height and releasing calls the
 * listener; the onPull…RefreshComplete() calls end it.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2f;

	private final V refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private final int triggerHeight;
	private OnRefreshListener<V> listener;
	private CharSequence lastUpdated = "";
	private boolean pullLoadEnabled;
	private boolean scrollLoadEnabled;
	private boolean hasMoreData = true;
	private boolean refreshing;
	private boolean loading;
	private boolean pullingDown;
	private boolean pullingUp;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// Header and footer are plain text labels; the library's loading layouts with an arrow and
		// a progress indicator are absent.
		header = label(context);
		footer = label(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private static TextView label(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		return label;
	}

	protected abstract V createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public V getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<V> listener) {
		this.listener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	boolean isScrollLoadEnabled() {
		return scrollLoadEnabled && hasMoreData && !refreshing && !loading;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label == null ? "" : label;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		setHeight(header, 0);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		setHeight(footer, 0);
	}

	private static void setHeight(View view, int height) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			view.setLayoutParams(params);
		}
	}

	private void showHeader(int height) {
		String state = refreshing ? "正在刷新..." : height >= triggerHeight ? "松开刷新" : "下拉刷新";
		header.setText(lastUpdated.length() == 0 ? state : state + "\n最后更新：" + lastUpdated);
		setHeight(header, height);
	}

	private void showFooter(int height) {
		footer.setText(!hasMoreData ? "没有更多数据了" : loading ? "正在加载..."
				: height >= triggerHeight ? "松开加载更多" : "上拉加载更多");
		setHeight(footer, height);
	}

	/** Starts loading the next page (pull-up released, or scrolled to the end). */
	void startLoading() {
		loading = true;
		showFooter(triggerHeight);
		if (listener != null) {
			listener.onPullUpToRefresh(this);
		}
	}

	private boolean checkPull(float dy) {
		if (!pullingDown && !pullingUp && !refreshing && !loading) {
			if (dy > touchSlop && isReadyForPullDown()) {
				pullingDown = true;
			} else if (dy < -touchSlop && pullLoadEnabled && isReadyForPullUp()) {
				pullingUp = true;
			}
		}
		return pullingDown || pullingUp;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pullingDown = pullingUp = false;
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkPull(ev.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullingDown = pullingUp = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (checkPull(dy)) {
				if (pullingDown) {
					showHeader(Math.max(0, (int) (dy / FRICTION)));
				} else {
					showFooter(Math.max(0, (int) (-dy / FRICTION)));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (pullingDown) {
				if (release && header.getLayoutParams().height >= triggerHeight) {
					refreshing = true;
					hasMoreData = true;
					showHeader(triggerHeight);
					if (listener != null) {
						listener.onPullDownToRefresh(this);
					}
				} else {
					setHeight(header, 0);
				}
			} else if (pullingUp) {
				if (release && hasMoreData && footer.getLayoutParams().height >= triggerHeight) {
					startLoading();
				} else {
					setHeight(footer, 0);
				}
			}
			pullingDown = pullingUp = false;
			return true;
		}
		return false;
	}
}
