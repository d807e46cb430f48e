/*
 * Stand-in for the Fast framework's pull-to-refresh pager (served by no registry): a vertical
 * LinearLayout around a list or grid. Pulling down at the list's top reloads page 1 (onRefresh);
 * pulling up at its end asks for the next page (onLoadMore). One load at a time, until
 * setRefreshComplete. No animation.
 */
package Fast.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class PullToRefreshView extends LinearLayout {

	public interface RefreshEvent {
		void onRefresh(int PageIndex);

		void onLoadMore(int PageIndex);
	}

	public int PageSize = 10;
	public int PageIndex = 1;
	private int recordCount;
	private boolean headShow = true, footerShow = true, loading;
	private RefreshEvent event;
	private float downY;
	private final int touchSlop;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	/** True when the requested page lies past the records (so also on page 1 with no records). */
	public boolean isPageLast() {
		return (PageIndex - 1) * PageSize >= recordCount;
	}

	public void setRefreshComplete() {
		loading = false;
	}

	/** A new event starts a new listing, from page 1. */
	public void setRefreshEvent(RefreshEvent event) {
		this.event = event;
		PageIndex = 1;
	}

	public void setRefreshHeadShow(boolean show) {
		headShow = show;
	}

	public void setRefreshFooterShow(boolean show) {
		footerShow = show;
	}

	/** The list pulled: the first AbsListView child, else the first child. */
	private View list() {
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof AbsListView)
				return getChildAt(i);
		return getChildAt(0);
	}

	/** 1 for a pull down at the top, -1 for a pull up at the end, 0 for neither. */
	private int pull(float dy) {
		View list = list();
		if (event == null || loading || list == null || Math.abs(dy) <= touchSlop)
			return 0;
		if (dy > 0 && headShow && !list.canScrollVertically(-1))
			return 1;
		if (dy < 0 && footerShow && !list.canScrollVertically(1))
			return -1;
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull(ev.getY() - downY) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			int p = pull(ev.getY() - downY);
			if (p == 1) {
				loading = true;
				PageIndex = 1;
				event.onRefresh(PageIndex);
			} else if (p == -1) {
				loading = true;
				// past the records already: ask for the same page again rather than skip ahead
				if (!isPageLast())
					PageIndex++;
				event.onLoadMore(PageIndex);
			}
		}
		return true;
	}
}
