/*
 * Detects a downward pull that starts while a view is scrolled to its very top, and reports it to
 * one listener. List and grid views track their offset through onScroll. Web and scroll views
 * receive their y offset from their own callbacks. Plain layouts never update scrollPosition, so
 * it stays 0 and any downward move starts a pull. onTouch adds up raw Y movement while a pull is
 * active, and reports each step and the final total. Its return value decides whether the touch is
 * consumed.
 */
package com.valnorex.rakuten.helper;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valnorex.rakuten.component.ObservableScrollView;
import com.valnorex.rakuten.component.ObservableWebView;

/**
 * viewの縦方向のスクロールを検出すクラス</br><br>
 * リスナーで上スクロール/下スクロールを検出できる。
 * GridView,ListView,ObservableScrollView,ObservableWebView,Linear/RelativeLayoutに対応
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class ViewVerticalScrollObserverHelper implements AbsListView.OnScrollListener,
		View.OnTouchListener {

	public interface OnViewVerticalScrollListener {
        /**
         * スクロールが変化した際に
         *
         * @param v
         * @param delta このイベントが検出された際の移動量
         * @param sumDelta　タッチ開始から合計での移動量(マイナス方向には移動しない)
         */
        public abstract void onScrollChanged(View v, int delta, int sumDelta);

        /**
         * タッチ操作を終了した際のイベント
         *
         * @param v
         * @param sumDelta
         */
        public abstract void onScrollFinished(View v, int sumDelta);

        /**
         * 指定の座標までスクロールしきった状態でスクロールした際のイベント
         *
         * @param
         */
        public abstract void onScrollOvered(View v, int sumDelta);

    }

	/**
	 * True for list, grid, web and scroll views and false for plain layouts; it only affects what
	 * onTouch returns.
	 */
	private boolean isListview = true;
	private int lastFirstVisibleItem = 0;
	private int lastTop = 0;
	/**
	 * 0 at the top of the content. List and grid views drive it negative as content scrolls up,
	 * and web and scroll views store their y offset.
	 */
	private int scrollPosition = 0;
	private int lastHeight = 0;
	private int lastTouchPosition = 0;
	/**
	 * The pull distance since the pull began; a pull ends whenever this would go negative.
	 */
	private int sumDelta = 0;
	private boolean isTouchScrolling = false;
	private OnViewVerticalScrollListener listener;

	public ViewVerticalScrollObserverHelper(ListView view) {
		isListview = true;
		view.setScrollContainer(false);
		view.setOnScrollListener(this);
		view.setOnTouchListener(this);
	}

	public ViewVerticalScrollObserverHelper(GridView view) {
		isListview = true;
		view.setScrollContainer(false);
		view.setOnScrollListener(this);
		view.setOnTouchListener(this);
	}

	public ViewVerticalScrollObserverHelper(LinearLayout view) {
		isListview = false;
		view.setOnTouchListener(this);
	}

	public ViewVerticalScrollObserverHelper(RelativeLayout view) {
		isListview = false;
		view.setOnTouchListener(this);
	}

	public ViewVerticalScrollObserverHelper(ObservableWebView view) {
		isListview = true;
		view.setOnScrollChangedCallback(new ObservableWebView.OnWebScrollChangedCallback() {

			@Override
			public void onScroll(int x, int y) {
				// y is the vertical scroll offset, which is 0 only at the top, so a pull can begin
				// only there.
				scrollPosition = y;
			}
		});

		view.setOnTouchListener(this);
	}

	public ViewVerticalScrollObserverHelper(ObservableScrollView view) {
		isListview = true;
		view.setOnScrollChangedCallback(new ObservableScrollView.OnScrollViewChangedCallback() {

			@Override
			public void onScroll(int x, int y) {
				scrollPosition = y;// onScroll = next up or down motion
			}
		});
		view.setOnTouchListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Without a first child there is no row position to measure, so the offset is left
		// unchanged.
		if (view.getChildAt(0) == null)
			return;

		// The first row's top is 0 or negative and tells how far that row has scrolled out of
		// view.
		int top = view.getChildAt(0).getTop();// px from top row

		int childHeight = view.getChildAt(0).getHeight();

		// check if we scrolled up, down or same

		if (lastFirstVisibleItem == firstVisibleItem) {
			// Same first row, so only its top moved. For example, a top going from -10 to -30
			// lowers scrollPosition by 20.
			if (lastTop > top) { // down

				scrollPosition -= lastTop - top;
			} else if (lastTop < top) {
				scrollPosition += top - lastTop;
			}
		} else {
			if (firstVisibleItem > lastFirstVisibleItem) { // down
				// The amount is the rows skipped between the old and new first rows, at the
				// current row height, plus the rest of the old row. For example, first 2 to 4,
				// height 100, lastHeight 100, lastTop -30, top -20: 100 + 100 - 10 = 190 is
				// subtracted.
				scrollPosition -= ((firstVisibleItem - lastFirstVisibleItem - 1)
						* childHeight + lastHeight + (lastTop - top));
			} else {// up
				// The mirror case for scrolling back up. For example, first 4 to 2, height 100,
				// lastTop -20, top -30: 100 + 70 + 20 = 190 is added back.
				scrollPosition += ((lastFirstVisibleItem - firstVisibleItem - 1)
						* childHeight + (childHeight + top) - lastTop);
			}
		}

		// These values are kept so the next onScroll call can measure movement against this one.
		lastFirstVisibleItem = firstVisibleItem;
		lastTop = top;
		lastHeight = view.getChildAt(0).getHeight();
	}

	/**
	 * Required by AbsListView.OnScrollListener; scroll state changes are not used here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		// Nothing happens here; a pull is detected on the first MOVE that meets the conditions.
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			int touchPosition = (int) event.getRawY();
			// lastTouchPosition is 0 until a pull is under way, so on the first move delta is the
			// whole raw Y value.
			int delta = touchPosition - lastTouchPosition;

			// A pull starts only when the content is at the top and the finger is not moving up.
			// Zeroing delta keeps the raw-Y jump of the first move out of sumDelta.
			if (!isTouchScrolling & scrollPosition == 0 & delta >= 0) {
				isTouchScrolling = true;
				delta = 0;// 動きを無視する
			}

			if (isTouchScrolling) {
				sumDelta += delta;
				if (null != listener) {
					// Moving back above the starting point ends the pull without a finish event.
					// Resetting lastTouchPosition to 0 makes the next move restart it if the
					// content is still at the top.
					if (sumDelta < 0) {
						isTouchScrolling = false;
						sumDelta = 0;
						lastTouchPosition = 0;
					} else {
						listener.onScrollChanged(v, delta, sumDelta);
						// Advancing lastTouchPosition only here means each later delta is measured
						// from the last reported finger position.
						lastTouchPosition = touchPosition;
					}
				}
			}

			break;
		// Reports sumDelta even when no pull began (then 0), then resets for the next gesture. A
		// cancelled gesture ends the same way.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (null != listener) {
				listener.onScrollFinished(v, sumDelta);
			}

			sumDelta = 0;
			lastTouchPosition = 0;
			isTouchScrolling = false;
			break;
		}
		// List-like views consume the touch only during a pull, so their own scrolling works
		// otherwise. Plain layouts always consume it so that they keep receiving the rest of the
		// gesture.
		return isListview ? isTouchScrolling : true;
	}

	/**
	 * OnViewVerticalScrollListenerを設定する
	 * 
	 * @param listener
	 */
	public void setOnViewScrollListener(OnViewVerticalScrollListener listener) {
		this.listener = listener;
	}
}
