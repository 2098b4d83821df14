/*
 * A ListView whose first row is a header with an arrow, a spinner and labels, driven by a
 * three-state machine. A touch that starts while the top row is visible is tracked. Dragging
 * further than the header's height switches to RELEASE, and dragging less goes back to PULL.
 * Lifting in RELEASE enters REFRESHING and calls the refresh listener once. REFRESHING lasts until
 * the owner calls onRefreshComplete. The list registers itself as its own scroll listener and
 * forwards events to the listener set from outside.
 */
package com.garnelix.android.helpers;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnelix.android.R;

import java.util.Date;

/**
 * A list with a header on top: pulling the list down past the header and letting go asks the
 * listener to refresh; onRefreshComplete puts the header back.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called once per release past the header; the owner must later call onRefreshComplete, or the
	 * header stays in REFRESHING.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private enum State {
		PULL, RELEASE, REFRESHING
	}

	private OnRefreshListener onRefreshListener;
	/**
	 * The outside listener; the list's real scroll listener is always this view.
	 */
	private OnScrollListener onScrollListener;
	private State state = State.PULL;
	/**
	 * -1 means no drag is being tracked.
	 */
	private float downY = -1;

	private View header;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView text;
	private TextView updatedAt;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this list as parent for layout parameters but not attached; addHeaderView
		// attaches it.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		updatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		// Not selectable, so taps on it never reach the item click listener.
		addHeaderView(header, null, false);
		// Brings the header widgets in line with PULL before the first touch.
		setState(State.PULL);
		// Calls super because the override only stores the listener instead of registering it.
		super.setOnScrollListener(this);
	}

	/**
	 * The listener gets the list's scroll events from the list's next scroll on, not at once.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		// Formatted with the device's own 12- or 24-hour time setting.
		updatedAt.setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
		updatedAt.setVisibility(View.VISIBLE);
		setState(State.PULL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is tracked only when the header row is at the top; otherwise downY is -1
				// and moves are ignored.
				downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// While REFRESHING, moves cannot change the state until onRefreshComplete.
				if (downY >= 0 && state != State.REFRESHING) {
					// E.g. header 120 px and down at y=50: a move to y=200 gives 150 > 120, so
					// RELEASE; going back to y=150 gives 100, so PULL.
					setState(event.getY() - downY > header.getHeight() ? State.RELEASE : State.PULL);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancel is handled like a lift, so a cancelled drag in RELEASE still starts a
				// refresh.
				downY = -1;
				if (state == State.RELEASE) {
					setState(State.REFRESHING);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				}
				break;
		}
		// Every event still reaches ListView, so the list keeps scrolling normally during a pull.
		return super.onTouchEvent(event);
	}

	private void setState(State newState) {
		state = newState;
		progress.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		arrow.setVisibility(state == State.REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow is turned upside down to show that letting go will refresh.
		arrow.setRotation(state == State.RELEASE ? 180 : 0);
		if (state == State.PULL) {
			text.setText(R.string.pull_to_refresh_pull_label);
		} else if (state == State.RELEASE) {
			text.setText(R.string.pull_to_refresh_release_label);
		} else {
			text.setText(R.string.pull_to_refresh_refreshing_label);
		}
	}
}
